/*
 * Holds the two ends of a migration attempt. completeMigration clears the stored deploy server
 * status, disconnects from the server and marks a migration as in progress. abortMigration only
 * clears that mark. Neither method saves or restores connection settings.
 */
package velbevan;

import javax.inject.Inject;

import app.agent.ServerConnection;
import app.accounts.DeployServerManager;

public class MigrationCleanup {
    private final ServerConnection connectionManager;
    private final DeployServerManager statusStore;
    private final MigrationFlags migrationFlags;

    @Inject
    public MigrationCleanup(ServerConnection connectionManager, DeployServerManager statusStore, MigrationFlags migrationFlags) {
        this.connectionManager = connectionManager;
        this.statusStore = statusStore;
        this.migrationFlags = migrationFlags;
    }

    /**
     * Clears the stored status, disconnects and sets the migration flag.
     */
    void completeMigration() {
        statusStore.clearAll();
        connectionManager.disconnect();
        migrationFlags.setMigrationInProgress(true);
    }

    /**
     * Clears the migration flag.
     */
    void abortMigration() {
        migrationFlags.setMigrationInProgress(false);
    }
}
