/*
 * Drives the install side of a migration. startMigration hands an APK path to the executor.
 * installPackage then deletes any setup file, reads the package name out of the archive,
 * subscribes a receiver for the package-installed broadcast and installs the APK. When the
 * broadcast names that package, the receiver unsubscribes and runMigration calls the subclass's
 * performMigration; a failure there uninstalls the package, reconnects and sends a status report.
 * connect and disconnect set the same two flags, suspended and reconnect-disabled, to opposite
 * values before acting on the connection.
 */
package app.migration;

import android.content.Context;

import app.accounts.ConnectionSettings2;
import app.agent.SetupSource;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBusException;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageDispatchers;
import app.messagebus.MessageReceiver;
import app.storage2.FilePermissionsApi;
import app.util2.FilePermission;
import app.util2.StringUtils;
import communication.ConnectionController;
import comm.messages.NotifyType;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationLockManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.sdcard.SdCardException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMigrator implements MigrationStarter {
    private static final String EMPTY_STRING = "";
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractMigrator.class);
    private final Context context;
    private final MessageBus messageBus;
    private final ApplicationInstallationService installationService;
    private final ExecutorService executor;
    private final PackageManagerHelper packageManagerHelper;
    private final ConnectionController connectionManager;
    private final ConnectionSettings2 agentSettings;
    private final ApplicationLockManager applicationLockManager;
    private final MigrationStatusReporter migrationLogger;
    private final FilePermissionsApi filePermissionManager;
    private final SetupSource storagePathProvider;


    AbstractMigrator(Context context, MessageBus messageBus, ApplicationInstallationService installationService, ExecutorService executor,
                     PackageManagerHelper packageManagerHelper, ConnectionController connectionManager, ConnectionSettings2 agentSettings,
                     ApplicationLockManager applicationLockManager, MigrationStatusReporter migrationLogger, FilePermissionsApi filePermissionManager,
                     SetupSource storagePathProvider) {
        this.context = context;
        this.messageBus = messageBus;
        this.installationService = installationService;
        this.executor = executor;
        this.packageManagerHelper = packageManagerHelper;
        this.connectionManager = connectionManager;
        this.agentSettings = agentSettings;
        this.applicationLockManager = applicationLockManager;
        this.migrationLogger = migrationLogger;
        this.filePermissionManager = filePermissionManager;
        this.storagePathProvider = storagePathProvider;
    }

    private void connect() {
        LOGGER.info("Connecting");
        connectionManager.setSuspended(false);
        agentSettings.setReconnectDisabled(false);
        connectionManager.connect();
    }

    /**
     * A missing package_name extra becomes an empty string, so the receiver compares against a
     * non-null value.
     */
    private static String extractPackageName(Message2 message) {
        String packName = message.getData().getString("package_name");
        return packName == null ? EMPTY_STRING : packName;
    }

    /**
     * Permissions are applied recursively from the path and then set once more on the file itself
     * with the fixed permission constant; an IOException here aborts the install.
     */
    private void prepareApk(String apkPath) throws IOException {
        filePermissionManager.applyPermissionsRecursively(apkPath);
        filePermissionManager.applyPermission(new File(apkPath), FilePermission.RWXU_RWXG_RXO);
    }

    /**
     * The argument is the APK path, as installPackage passes it. Any ApplicationServiceException
     * or IOException is logged and reported as false, the same as a refused install.
     */
    private boolean installAgent(String packageName) {
        LOGGER.info("installing MobiControl agent");
        try {
            prepareApk(packageName);
            return installationService.installApplication(packageName, StorageType.INTERNAL_MEMORY);
        } catch (ApplicationServiceException | IOException e) {
            LOGGER.debug("Failed to install application", e);
        }
        return false;
    }

    private void deleteSetupFile() {
        try {
            // An SdCardException from locating the path is only logged. An empty path or an absent
            // file means there is nothing to delete, and the delete result is only logged.
            final String path = storagePathProvider.findSetupPath();
            if (!StringUtils.isEmpty(path)) {
                File setupFile = new File(path);
                if (setupFile.exists()) {
                    boolean result = setupFile.delete();
                    LOGGER.debug("Delete McSetup.ini file result {}", result);
                }
            }
        } catch (SdCardException e) {
            LOGGER.debug("Failed to delete mcsetup.ini file ", e);
        }
    }

    @Override
    public void startMigration(final String packageName) {
        // Installation runs on the executor, so this returns before the package is installed, and
        // errors surface only through logs and status reports.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                installPackage(packageName);
            }
        });
    }

    void enableInstallation() {
        applicationLockManager.enableApplicationInstallation(context.getPackageName());
    }

    void disconnect() {
        LOGGER.info("Disconnecting");
        connectionManager.setSuspended(true);
        agentSettings.setReconnectDisabled(true);
        connectionManager.disconnect();
    }

    /**
     * packageName here is a path to an archive file; it is used both to read the real package name
     * and as the install source.
     */
    void installPackage(String packageName) {
        deleteSetupFile();
        String packName = packageManagerHelper.getPackageArchivePackageName(packageName);
        if (packName == null) {
            LOGGER.error("Package name not found, Please check the apk file");
            return;
        }
        PackageInstalledReceiver receiver = new PackageInstalledReceiver(packName);
        // Subscribing before the install starts means the receiver is already registered when the
        // installed broadcast arrives.
        messageBus.subscribe("net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED", receiver);

        // On a failed install the receiver is removed so it cannot fire later, and the fixed
        // failure status report is sent.
        if (!installAgent(packageName)) {
            LOGGER.warn("Failed to install application {} ", packageName);
            messageBus.unsubscribe("net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED", receiver);
            migrationLogger.sendStatusReport(1, 9, NotifyType.AE_MIGRATION_LOG);
        }
    }

    abstract void performMigration(String packageName) throws MigrationException2;

    /**
     * Only MigrationException2 reaches this rollback path, so a subclass must convert other
     * failures to that type to trigger it.
     */
    protected void runMigration(String packageName) {
        try {
            performMigration(packageName);
        } catch (MigrationException2 e) {
            LOGGER.error("Migration failed ", e);
            uninstallAndConnect(packageName);
            migrationLogger.sendStatusReport(2, 8, NotifyType.AE_MIGRATION_LOG);
        }
    }

    /**
     * connect runs only if the uninstall succeeds; an ApplicationServiceException leaves the
     * connection as it was.
     */
    void uninstallAndConnect(String packageName) {
        try {
            installationService.uninstallApplication(packageName);
            connect();
        } catch (ApplicationServiceException e) {
            LOGGER.error("failed to uninstall application", e);
        }
    }

    void rollbackFeatures() {
        LOGGER.info("rollback all features");
        try {
            // The rollback is a bus message on the feature channel, published through the safe
            // dispatcher; publishing failures are logged, not thrown.
            messageBus.publish(Message2.create("net.quaritor.mobicontrol.feature", "rollback"), MessageDispatchers.safeDispatcher());
        } catch (MessageBusException e) {
            LOGGER.error("failed to rollback features", e);
        }
    }

    private class PackageInstalledReceiver implements MessageReceiver {
        private final String packageName;

        PackageInstalledReceiver(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void receive(Message2 message) throws MessageDeliveryException {
            // Broadcasts for other packages are ignored and leave the receiver subscribed. The
            // first match unsubscribes it, so runMigration runs once per installPackage call.
            if (packageName.equals(extractPackageName(message))) {
                messageBus.unsubscribe("net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED", this);
                runMigration(packageName);
            }
        }
    }
}
