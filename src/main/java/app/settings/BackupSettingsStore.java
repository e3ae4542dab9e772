/*
 * Keeps two values for the settings backup in a SecurePreferences store named by DB_NAME: the
 * database version recorded with the last backup and a flag for whether the backup feature is on.
 * Each write builds a new PreferenceEditor and commits it at once, and reads fall back to a
 * default when the key is absent.
 */
package app.settings;

import android.content.Context;

import com.google.inject.Inject;

import agent.storage.BaseSettingsModule;

import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.SecurePreferences;

public class BackupSettingsStore {

    private static final String DB_NAME = "BackupDb";
    private static final String DB_VERSION_KEY = "dbVersion";
    private static final String BACKUP_ENABLED_KEY = "isBackupFeatureEnabled";
    private final PreferenceStore store;

    @Inject
    public BackupSettingsStore(Context context) {
        store = new SecurePreferences(DB_NAME, context);
    }

    /** Removes stored db version. */
    void clearDbVersion() {
        store.commit(new PreferenceEditor(true).remove(DB_VERSION_KEY));
    }

    /** Reads stored db version. */
    int getDbVersion() {
        // Returns BaseSettingsModule.DEFAULT_VERSION until setDbVersion has committed a value, and
        // again after clearDbVersion removes it.
        return store.getInt(DB_VERSION_KEY, BaseSettingsModule.DEFAULT_VERSION);
    }

    /** Checks backup functionality enabled. */
    public boolean isBackupEnabled() {
        // An absent key reads as true, so backup stays on until setBackupEnabled(false) is
        // committed.
        return store.getBoolean(BACKUP_ENABLED_KEY, true);
    }

    /** Sets backup enabled state. */
    public boolean setBackupEnabled(boolean value) {
        // Returns the commit result, unlike the package-private writers, which ignore it.
        return store.commit(new PreferenceEditor(true).putBoolean(BACKUP_ENABLED_KEY, value));
    }

    /** Sets stored db version. */
    void setDbVersion(int version) {
        store.commit(new PreferenceEditor(true).putInt(DB_VERSION_KEY, version));
    }
}
