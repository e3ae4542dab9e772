/*
 * Keeps the record of a pending system update in the SystemUpdateStorage preference store: a
 * processed flag, the update file and the previous build fingerprint. recordPendingUpdate writes
 * all three and reset clears them. When a value is absent, readers get an empty string or false.
 */
package device.sysupdate;

import com.google.inject.Inject;

import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

public class SystemUpdatePrefs {
    private static final String STORAGE_NAME = "SystemUpdateStorage";
    private static final String PROCESSED_FLAG_KEY = "SystemUpdateProcessedFlag";
    private static final String FILE_KEY = "SystemUpdateFile";
    private static final String FINGERPRINT_KEY = "PreviousBuildFingerprint";
    private final PreferenceStore storage;

    @Inject
    public SystemUpdatePrefs(ValueLookup valueLookup) {
        storage = valueLookup.getStorage(STORAGE_NAME);
    }

    private void clearFingerprint() {
        storage.applyChanges(new PreferenceEditor(false).remove(FINGERPRINT_KEY));
    }

    private void clearUpdateFile() {
        storage.applyChanges(new PreferenceEditor(false).remove(FILE_KEY));
    }

    private void saveFingerprint(String fingerprint) {
        storage.applyChanges(new PreferenceEditor(false).putString(FINGERPRINT_KEY, fingerprint));
    }

    private void saveUpdateFile(String file) {
        storage.applyChanges(new PreferenceEditor(false).putString(FILE_KEY, file));
    }

    private void setProcessedFlag(boolean value) {
        storage.applyChanges(new PreferenceEditor(false).putBoolean(PROCESSED_FLAG_KEY, value));
    }

    /**
     * The flag is written as false rather than removed; isProcessed returns false either way.
     */
    public void reset() {
        setProcessedFlag(false);
        clearUpdateFile();
        clearFingerprint();
    }

    public String getPreviousFingerprint() {
        return storage.getString(FINGERPRINT_KEY, "");
    }

    public String getUpdateFile() {
        return storage.getString(FILE_KEY, "");
    }

    public boolean isProcessed() {
        return storage.getBoolean(PROCESSED_FLAG_KEY, false);
    }

    /**
     * Each value goes through its own applyChanges call, so these are three separate writes, with
     * the flag written first.
     */
    public void recordPendingUpdate(String file, String fingerprint) {
        setProcessedFlag(true);
        saveUpdateFile(file);
        saveFingerprint(fingerprint);
    }
}
