package app.util2;

import java.util.Map;
import java.util.Set;

/**
 * A named store of small typed values (see {@link SecurePreferences}); reads take the value to
 * return when the key is absent, writes go through a {@link PreferenceEditor}.
 *
 * <p>The default methods are the other names under which callers use the same store.
 */
public interface PreferenceStore {

    boolean hasKey(String key);

    /** Applies the editor's changes at once and reports whether they were written. */
    boolean applyEdits(PreferenceEditor editor);

    Map<String, String> getAll();

    boolean contains(String key);

    Set<String> keys();

    boolean getBoolean(String key, boolean defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    String getString(String key, String defaultValue);

    Set<String> getStringSet(String key, Set<String> defaultValues);

    default boolean apply(PreferenceEditor editor) {
        return applyEdits(editor);
    }

    default boolean commit(PreferenceEditor editor) {
        return applyEdits(editor);
    }

    default boolean applyChanges(PreferenceEditor editor) {
        return applyEdits(editor);
    }

    default boolean applyEditor(PreferenceEditor editor) {
        return applyEdits(editor);
    }

    default boolean write(PreferenceEditor editor) {
        return applyEdits(editor);
    }

    default boolean save(PreferenceEditor editor) {
        return applyEdits(editor);
    }

    default boolean put(PreferenceEditor editor) {
        return applyEdits(editor);
    }

    default boolean containsKey(String key) {
        return contains(key);
    }

    default Set<String> getKeys() {
        return keys();
    }

    default Set<String> getAllKeys() {
        return keys();
    }

    /** The stored keys, for stores that keep a set as one key per member. */
    default Set<String> getStringSet() {
        return keys();
    }
}
