/*
 * Keeps an ordered list of strings in a named preference store as one count key plus one indexed
 * key per item. It offers add, remove, lookup and wholesale replacement. Each mutator reads the
 * whole list, changes it in memory and rewrites all of it, and every public method is synchronized
 * on the instance, so these read-modify-write steps do not interleave within one object. Runtime
 * failures from the storage layer are rethrown as PreferenceAccessException.
 */
package net.quaritor.mobicontrol.appcontrol;

import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

import java.util.ArrayList;
import java.util.List;

public class BaseListedItemsPreference {
    /**
     * Storage layout: List_Count holds n, and the items are stored under List_Item0 through
     * List_Item(n-1).
     */
    protected static final String LIST_COUNT = "List_Count";
    protected static final String LIST_ITEM = "List_Item";
    private final ValueLookup deviceStorageProvider;
    private final String preference;

    protected BaseListedItemsPreference(ValueLookup deviceStorageProvider, String preference) {
        this.deviceStorageProvider = deviceStorageProvider;
        this.preference = preference;
    }

    public synchronized void add(String item) throws PreferenceAccessException {
        List<String> items = read();
        // An item that is already present is ignored, so lists built only through add contain no
        // duplicates and keep insertion order.
        if (!items.contains(item)) {
            items.add(item);
            write(items);
        }
    }

    protected synchronized int getNumItems(PreferenceStore preferences) throws PreferenceAccessException {
        try {
            // A missing count reads as 0, so a store that has never been written yields an empty
            // list.
            return preferences.getInt(LIST_COUNT, 0);
        } catch (RuntimeException e) {
            throw new PreferenceAccessException("Error reading from preferences", e);
        }
    }

    protected PreferenceStore getSharedPreferences() throws PreferenceAccessException {
        try {
            return deviceStorageProvider.resolveDefault(preference);
        } catch (RuntimeException e) {
            throw new PreferenceAccessException("Could not get shared preference: " + preference, e);
        }
    }

    public synchronized boolean hasItem(String item) throws PreferenceAccessException {
        List<String> items = read();
        return items.contains(item);
    }

    public synchronized List<String> read() throws PreferenceAccessException {
        PreferenceStore sharedPrefs = getSharedPreferences();
        int n = getNumItems(sharedPrefs);
        List<String> items = new ArrayList<>(n);
        try {
            for (int i = 0; i < n; i++) {
                // A missing index key reads as an empty string instead of failing, so a gap inside
                // the count still gives a list of exactly n entries.
                items.add(i, sharedPrefs.getString(LIST_ITEM + i, ""));
            }
        } catch (RuntimeException e) {
            throw new PreferenceAccessException("Error reading from preferences", e);
        }
        return items;
    }

    public synchronized void remove(String item) throws PreferenceAccessException {
        List<String> items = read();
        // Only the first occurrence is removed, and nothing is written when the item is absent.
        if (items.remove(item)) {
            write(items);
        }
    }

    public synchronized void removeAll() throws PreferenceAccessException {
        List<String> items = new ArrayList<>();
        write(items);
    }

    public synchronized void write(List<String> items) throws PreferenceAccessException {
        PreferenceEditor editor = new PreferenceEditor(true);
        try {
            // For null or empty input no keys are added, and removeAll relies on this path to
            // empty the list. Example: [a, b] puts List_Count=2, List_Item0=a and List_Item1=b.
            if (items != null && !items.isEmpty()) {
                editor.putInt(LIST_COUNT, items.size());
                int n = 0;
                for (String item : items) {
                    // The post-increment stores the first item under index 0 before n moves on.
                    editor.putString(LIST_ITEM + n++, item);
                }
            }
            getSharedPreferences().save(editor);
        } catch (RuntimeException e) {
            throw new PreferenceAccessException("Error writing to shared preferences", e);
        }
    }
}
