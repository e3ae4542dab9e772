/*
 * Handles the PERFORM_MIGRATION bus message declared on the class. It copies files from the
 * originating agent package, removes that agent through the migration content provider, restarts
 * data collection and alert scheduling, lets the subclass finish, and publishes a COMPLETE action.
 * It then listens for connection state messages and, once connected, sends a final status report
 * and releases the migration worker. sendReady is a separate entry point: it tells the provider
 * the agent is ready and releases the worker at once if the provider cannot be reached.
 */
package app.migration;

import android.content.Context;
import android.net.Uri;

import app.alerts.AlertScheduler;
import app.collection.DataCollectionController;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import comm.messages.NotifyType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriptions(@Subscription("net.quaritor.mobicontrol.migration.PERFORM_MIGRATION"))
abstract class AbstractMigrationReceiver implements MessageReceiver {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractMigrationReceiver.class);
    private final Context context;
    private final MessageBus messageBus;
    private final AlertScheduler policyManager;
    private final DataCollectionController ruleEngine;
    private final FileMigrator migrationStartHandler;
    private final MigrationStatusReporter migrationLogger;
    private final MigrationWorker keepAwake;


    AbstractMigrationReceiver(Context context, MessageBus messageBus, AlertScheduler policyManager, DataCollectionController ruleEngine,
                              FileMigrator migrationStartHandler, MigrationStatusReporter migrationLogger, MigrationWorker keepAwake) {
        this.context = context;
        this.messageBus = messageBus;
        this.policyManager = policyManager;
        this.ruleEngine = ruleEngine;
        this.migrationStartHandler = migrationStartHandler;
        this.migrationLogger = migrationLogger;
        this.keepAwake = keepAwake;
    }

    private void restartRuleEngines() {
        LOGGER.debug("restarting rule engines after migration");
        ruleEngine.restart();
        policyManager.reschedule();
    }

    /**
     * The uninstall request is a ContentResolver delete on the agent path of the migration
     * authority, with no selection.
     */
    private void uninstallAgent() {
        Uri authority = new Uri.Builder()
                .scheme("content")
                .authority("net.quaritor.mobicontrol.migration")
                .appendPath("agent")
                .build();
        LOGGER.debug("uninstall agent");
        context.getContentResolver().delete(authority, null, null);
    }

    private void notifyProvider() throws MigrationException2 {
        LOGGER.debug("send agent ready message");
        try {
            Uri authority = new Uri.Builder().scheme("content").authority("net.quaritor.mobicontrol.migration").build();
            // ContentResolver.call throws IllegalArgumentException when no provider holds the
            // authority, and that is turned into a MigrationException2 here.
            context.getContentResolver().call(authority, "onAgentReady", null, null);
        } catch (IllegalArgumentException e) {
            throw new MigrationException2("Failed to connect with Android Plus migration provider", e);
        }
    }

    void sendReady() {
        LOGGER.debug("Send agent ready message");
        try {
            notifyProvider();
        } catch (MigrationException2 e) {
            LOGGER.debug("Releasing lock as not started from migration", e);
            // On failure the worker is released here, because within this class the only other
            // release is on the connected-state path in onMigrationComplete.
            keepAwake.release();
        }
    }

    abstract void finishMigration();

    /**
     * The steps run in this order: file migration, agent removal, engine restart, the subclass
     * hook, then the COMPLETE publish. An exception from any step stops the rest.
     */
    protected void onMigrationComplete(String originatingAgentPackage) {
        migrationStartHandler.migrateAll(originatingAgentPackage);
        uninstallAgent();
        restartRuleEngines();
        finishMigration();
        messageBus.publishAction("net.quaritor.mobicontrol.migration.COMPLETE");
        // Other actions on this channel are ignored and the receiver stays subscribed. It removes
        // itself, through this reference to the anonymous instance, only on the first connected
        // message, so the report and the release happen once.
        messageBus.subscribe("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", new MessageReceiver() {
            @Override
            public void receive(Message2 message) {
                if ("connected".equals(message.getAction())) {
                    LOGGER.debug("Connected to DS, migration success");
                    messageBus.unsubscribe("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", this);
                    migrationLogger.sendStatusReport(-1, 7, NotifyType.AE_MIGRATION_LOG);
                    keepAwake.release();
                }
            }
        });
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        LOGGER.debug("message recieved {} ", message);
        onMigrationComplete(message.getData().getString("originatingAgentPackage"));
    }
}
