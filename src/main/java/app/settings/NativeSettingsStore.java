package app.settings;

import com.google.inject.Inject;

import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

/** Provides access to native settings available for storage manage. */
public class NativeSettingsStore {

    /**
     * Name of the preference store, resolved once at construction through the lookup.
     */
    private static final String NATIVE_STORE_NAME = "NATIVE";

    private final PreferenceStore store;

    @Inject
    public NativeSettingsStore(ValueLookup valueLookup) {
        store = valueLookup.resolveDefault(NATIVE_STORE_NAME);
    }

    /**
     * Reads string attribute from native settings storage. Uses name and default value to retrieve
     * the settings.
     *
     * @return the stored value or {@code defaultValue}.
     */
    public String getString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    /**
     * Stores string attribute in native settings storage using {@code key} as a key to the
     * settings.
     */
    public void putString(String key, String value) {
        // Each put commits its own editor at once; the editor flag is false here, while
        // BackupSettingsStore passes true.
        store.commit(new PreferenceEditor(false).putString(key, value));
    }
}
