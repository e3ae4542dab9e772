package app.remotecontrol;

import com.google.inject.Inject;

import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

/**
 * Keeps the server version in the preference store {@value #STORE_NAME}.
 */
public class SharedPrefsServerVersionStore implements ServerVersionStore {

    static final String STORE_NAME = "server_version";
    static final String VERSION_KEY = "version";

    private final PreferenceStore store;

    @Inject
    public SharedPrefsServerVersionStore(ValueLookup storageProvider) {
        store = storageProvider.resolveDefault(STORE_NAME);
    }

    @Override
    public String getServerVersion() {
        return store.getString(VERSION_KEY, "");
    }

    @Override
    public void clearServerVersion() {
        store.applyEdits(new PreferenceEditor(false).remove(VERSION_KEY));
    }

    @Override
    public void setServerVersion(String version) {
        store.applyEdits(new PreferenceEditor(false).putString(VERSION_KEY, version));
    }
}
