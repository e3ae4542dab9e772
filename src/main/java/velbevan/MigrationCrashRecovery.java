/*
 * After each startup, treats a stored connection backup as a sign that a migration did not finish.
 * It then reports a crash result and asks the connection settings handler to restore the previous
 * connection.
 */
package velbevan;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Checks for a backup of old connection credentials after an unexpected shutdown and restores
 * the connection
 */
@Subscriber
public class MigrationCrashRecovery {
    private static final Logger LOG = LoggerFactory.getLogger(MigrationCrashRecovery.class);

    private final BrameMexStore backupStore;
    private final MigrationReporter reporter;
    private final ConnectionSettingsHandler connectionHandler;

    @Inject
    public MigrationCrashRecovery(BrameMexStore backupStore, MigrationReporter reporter,
                                  ConnectionSettingsHandler connectionHandler) {
        this.backupStore = backupStore;
        this.reporter = reporter;
        this.connectionHandler = connectionHandler;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void recoverFromCrash() {
        // The backup store is the only signal checked, and this class does not clear the backup.
        // Whether the next startup repeats the recovery therefore depends on
        // restorePreviousConnection.
        if (backupStore.hasBackup()) {
            LOG.error("Agent crashed in the middle of migration! Restoring previous connection.");
            // Reporting comes before the restore, so the crash message is sent even if the restore
            // then throws.
            reporter.reportResult(MigrationResult.CRASH_DURING_MIGRATION);
            connectionHandler.restorePreviousConnection();
        }
    }
}
