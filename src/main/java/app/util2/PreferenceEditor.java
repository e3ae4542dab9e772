package app.util2;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Collects changes for one {@link PreferenceStore#applyEdits(PreferenceEditor)}. An editor built
 * with {@code clear} true first empties the store, so the store then holds only what the editor
 * puts; built with false it changes only the keys it names.
 */
public class PreferenceEditor {

    private final boolean clearRequested;
    private final Set<String> removed = new HashSet<>();
    private final Map<String, String> strings = new HashMap<>();
    private final Map<String, Boolean> booleans = new HashMap<>();
    private final Map<String, Integer> ints = new HashMap<>();
    private final Map<String, Long> longs = new HashMap<>();
    private final Map<String, Set<String>> stringSets = new HashMap<>();

    public PreferenceEditor(boolean clear) {
        this.clearRequested = clear;
    }

    public PreferenceEditor putString(String key, String value) {
        strings.put(key, value);
        return this;
    }

    public PreferenceEditor putBoolean(String key, boolean value) {
        booleans.put(key, value);
        return this;
    }

    public PreferenceEditor putInt(String key, int value) {
        ints.put(key, value);
        return this;
    }

    public PreferenceEditor putInteger(String key, int value) {
        return putInt(key, value);
    }

    public PreferenceEditor putLong(String key, long value) {
        longs.put(key, value);
        return this;
    }

    public PreferenceEditor putStringSet(String key, Set<String> value) {
        stringSets.put(key, new HashSet<>(value));
        return this;
    }

    public PreferenceEditor put(String key, String value) {
        return putString(key, value);
    }

    public PreferenceEditor put(String key, boolean value) {
        return putBoolean(key, value);
    }

    public PreferenceEditor remove(String key) {
        removed.add(key);
        return this;
    }

    public boolean isClearRequested() {
        return clearRequested;
    }

    public Set<String> getRemoved() {
        return Collections.unmodifiableSet(removed);
    }

    public Map<String, String> getStrings() {
        return Collections.unmodifiableMap(strings);
    }

    public Map<String, Boolean> getBooleans() {
        return Collections.unmodifiableMap(booleans);
    }

    public Map<String, Integer> getInts() {
        return Collections.unmodifiableMap(ints);
    }

    public Map<String, Long> getLongs() {
        return Collections.unmodifiableMap(longs);
    }

    public Map<String, Set<String>> getStringSets() {
        return Collections.unmodifiableMap(stringSets);
    }
}
