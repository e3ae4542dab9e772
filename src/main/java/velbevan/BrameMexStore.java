package velbevan;

import com.google.common.base.Optional;

import javax.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

/**
 * Saves backup of connection settings to the persistent settings storage.
 * This is needed for restoring the connection when migration does not complete.
 */
public class BrameMexStore {
    private static final String STORAGE_NAMESPACE = "VelbeVan";
    private static final String BACKUP_KEY = "BrameMexStorage";

    private final SettingsStorage storage;

    @Inject
    public BrameMexStore(SettingsStorage storage) {
        this.storage = storage;
    }

    /**
     * A stored backup is what MigrationCrashRecovery takes as the sign of an unfinished migration.
     */
    public boolean hasBackup() {
        return getBackup().isPresent();
    }

    public void clearBackup() {
        storage.removeValue(SettingsKey.of(STORAGE_NAMESPACE, BACKUP_KEY));
    }

    /**
     * Only one backup exists under a single key; saving replaces it.
     */
    public boolean saveBackup(InMemorySettingsStore backup) {
        return storage.setValue(SettingsKey.of(STORAGE_NAMESPACE, BACKUP_KEY), StorageValue.ofObject(backup));
    }

    public Optional<InMemorySettingsStore> getBackup() {
        return storage.getValue(SettingsKey.of(STORAGE_NAMESPACE, BACKUP_KEY)).asObject(InMemorySettingsStore.class);
    }
}
