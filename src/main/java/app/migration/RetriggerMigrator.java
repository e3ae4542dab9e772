/*
 * Re-runs migration toward an Android Enterprise agent package. After the base class installs the
 * package, performMigration takes one of two routes. If this app is device owner, it waits for the
 * AGENT_READY_TO_MIGRATE message. If the target package already holds device owner, it restarts
 * that package and proceeds after a delay. Both routes end in onAgentReady, which disconnects,
 * rolls back features, allows installation of this app and passes connection info to the agent's
 * provider. startMigrationAfter blocks its calling thread with Thread.sleep for the restart pause
 * plus the requested delay.
 */
package app.migration;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationLockManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationStopManager;
import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.accounts.ConnectionSettings2;
import app.agent.SetupSource;
import executors.ExecutorQualifier;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.storage2.FilePermissionsApi;
import communication.ConnectionController;
import comm.messages.NotifyType;

public class RetriggerMigrator extends AbstractMigrator {

    private static final long restartDelayMs = 3000L;
    private static final long pollIntervalMs = 1000L;
    /**
     * The value is in seconds; callers multiply it by 1000 before passing it as milliseconds.
     */
    public static final long defaultDelaySeconds = 10L;


    private static final Logger LOGGER = LoggerFactory.getLogger(RetriggerMigrator.class);
    /**
     * These copies exist because the base class keeps its own fields private.
     */
    private final Context context;
    private final DeviceOwnerChecker deviceOwnerManager;
    private final MessageBus messageBus;
    private final MigrationStatusReporter migrationLogger;
    private final ApplicationStopManager applicationStopManager;
    private final PackageManagerHelper packageManagerHelper;

    @Inject
    public RetriggerMigrator(Context context, MessageBus messageBus, ApplicationInstallationService installationService, @ExecutorQualifier ExecutorService executor, PackageManagerHelper packageManagerHelper,
                             ConnectionController connectionManager, ConnectionSettings2 agentSettings, ApplicationLockManager applicationLockManager,
                             DeviceOwnerChecker deviceOwnerManager, MigrationStatusReporter migrationLogger, FilePermissionsApi filePermissionManager,
                             SetupSource storagePathProvider, ApplicationStopManager applicationStopManager) {
        super(context, messageBus, installationService, executor, packageManagerHelper, connectionManager, agentSettings,
                applicationLockManager, migrationLogger, filePermissionManager, storagePathProvider);
        this.context = context;
        this.deviceOwnerManager = deviceOwnerManager;
        this.messageBus = messageBus;
        this.migrationLogger = migrationLogger;
        this.applicationStopManager = applicationStopManager;
        this.packageManagerHelper = packageManagerHelper;
    }

    /**
     * With the default 10000 ms delay, the thread sleeps 3000 ms between stop and start and then
     * 10000 ms more, about 13 seconds in all.
     */
    private void restartAndWait(String packageName, long delay) throws InterruptedException, ManagerGenericException {
        stopIfInstalled(packageName);
        Thread.sleep(restartDelayMs);
        startPackage(packageName);
        Thread.sleep(delay);
    }

    private void startPackage(String packName) throws ManagerGenericException {
        packageManagerHelper.startPackageWithName(packName);
    }

    private void stopIfInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a missing package. That is only
            // logged, so a package that is not installed goes straight on to being started.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (info != null) {
                applicationStopManager.stopApplication(packageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.error("Package not found", e);
        }
    }

    @Override
    public void startMigrationAfter(final String packageName, final long millis) throws MigrationException2 {
        try {
            restartAndWait(packageName, millis);
            onAgentReady(packageName);
        } catch (InterruptedException | ManagerGenericException e) {
            throw new MigrationException2("Failed to re-trigger migration", e);
        }
    }

    @Override
    void performMigration(String packageName) throws MigrationException2 {
        try {
            // A MigrationException thrown by isDeviceOwner itself takes the same catch path as the
            // explicit throw.
            if (!deviceOwnerManager.isDeviceOwner()) {
                throw new MigrationException("Failed to create device owner");
            }
            AgentReadyReceiver receiver = new AgentReadyReceiver(packageName);
            messageBus.subscribe("net.quaritor.mobicontrol.AGENT_READY_TO_MIGRATE", receiver);
        } catch (MigrationException e) {
            // Falls back to the restart route when the target already owns the device. Otherwise
            // the wrapped exception reaches runMigration, which uninstalls and reconnects.
            if (deviceOwnerManager.isAlreadyDeviceOwner(packageName)) {
                LOGGER.debug("continue migration if AE agent already set as device owner");
                startMigrationAfter(packageName, defaultDelaySeconds * 1000);
                return;
            }
            throw new MigrationException2(e);
        }
    }

    /**
     * The steps run in this order and are not undone: if sendConnectionInfo throws, the device is
     * already disconnected, features are rolled back and installation is enabled.
     */
    public void onAgentReady(String packageName) throws MigrationException2 {
        LOGGER.debug("Agent ready to migrate, package : {}", packageName);
        disconnect();
        LOGGER.debug("disconnected");
        rollbackFeatures();
        LOGGER.debug("rolling back applied features");
        enableInstallation();
        sendConnectionInfo();
    }

    void sendConnectionInfo() throws MigrationException2 {
        LOGGER.debug("sending connection info to AE agent");
        try {
            Uri authority = new Uri.Builder()
                    .scheme("content")
                    .authority("net.quaritor.mobicontrol.afw.migration").build();

            // Calls the sendConnectionInfo method on the AE migration authority with the bundle
            // built by migrationLogger. An IllegalArgumentException, which call throws for an
            // unknown authority, becomes MigrationException2.
            context.getContentResolver().call(authority, "sendConnectionInfo", null, migrationLogger.createBundle());
        } catch (IllegalArgumentException e) {
            LOGGER.debug("Failed to connect with AE migration data provider");
            throw new MigrationException2("Failed to send connection info", e);
        }
    }

    private class AgentReadyReceiver implements MessageReceiver {
        private final String packageName;

        AgentReadyReceiver(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void receive(Message2 message) throws MessageDeliveryException {
            LOGGER.debug("message received for action : {}", message.getAction());
            // Unsubscribing first makes the receiver act on only one message, even if onAgentReady
            // fails.
            messageBus.unsubscribe("net.quaritor.mobicontrol.AGENT_READY_TO_MIGRATE", this);
            try {
                onAgentReady(packageName);
            } catch (MigrationException2 e) {
                LOGGER.error("Migration failed", e);
                // On failure the status report goes out before the package is uninstalled and the
                // connection restored.
                migrationLogger.sendStatusReport(1, 9, NotifyType.AE_MIGRATION_LOG);
                uninstallAndConnect(packageName);
            }
        }
    }
}
