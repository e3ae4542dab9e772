package velbevan;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import javax.inject.Inject;

/**
 * Whether a migration to another deployment server is in progress, kept in the settings beside
 * the connection backup ({@link BrameMexStore}), so that it outlives a restart.
 */
public class MigrationFlags {
    private static final SettingsKey IN_PROGRESS_KEY = SettingsKey.of("VelbeVan", "MigrationInProgress");

    private final SettingsStorage storage;

    @Inject
    public MigrationFlags(SettingsStorage storage) {
        this.storage = storage;
    }

    public void setMigrationInProgress(boolean inProgress) {
        storage.setValue(IN_PROGRESS_KEY, StorageValue.of(inProgress));
    }

    public boolean isMigrationInProgress() {
        return storage.getValue(IN_PROGRESS_KEY).getBoolean().or(false);
    }
}
