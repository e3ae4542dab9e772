/*
 * Runs the retriggermigration script command. An optional first argument sets a delay in seconds,
 * capped at 50. The migration is restarted toward the Android Work package only when that package
 * is already device owner. Otherwise the package is removed if present and a failure status report
 * is sent, yet the command still returns OK.
 */
package app.migration;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import app.util2.ParseUtils;

import comm.messages.NotifyType;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetriggerMigrationCommand implements CommandRunner {
    public static final String COMMAND_NAME = "retriggermigration";
    public static final String ANDROID_WORK_PACKAGE = "net.quaritor.mobicontrol.androidwork";
    public static final long MAX_DELAY_SECONDS = 50;
    public static final long DEFAULT_DELAY_MS = 1000;
    private static final Logger LOGGER = LoggerFactory.getLogger(RetriggerMigrationCommand.class);
    private final DeviceOwnerChecker deviceOwnerManager;
    private final MigrationStarter migrator;
    private final MigrationStatusReporter migrationLogger;
    private final ApplicationInstallationService installationService;
    /**
     * The delay is kept in the instance, so a value given to one execute call carries over to
     * later calls that pass no valid number.
     */
    private long delaySeconds = RetriggerMigrator.defaultDelaySeconds;

    @Inject
    public RetriggerMigrationCommand(MigrationStarter migrator, DeviceOwnerChecker deviceOwnerManager, MigrationStatusReporter migrationLogger, ApplicationInstallationService installationService) {
        this.deviceOwnerManager = deviceOwnerManager;
        this.migrator = migrator;
        this.migrationLogger = migrationLogger;
        this.installationService = installationService;
    }

    /**
     * 50 passes and 51 fails; only values above MAX_DELAY_SECONDS are rejected.
     */
    private static boolean exceedsThreshold(long seconds) {
        if (seconds > MAX_DELAY_SECONDS) {
            return true;
        }
        return false;
    }

    private void uninstallIfInstalled(String packageName) throws ApplicationServiceException {
        boolean isInstalled = installationService.isApplicationInstalled(packageName);
        if (isInstalled) {
            installationService.uninstallApplication(packageName);
        }
    }

    @Override
    public ScriptResult execute(String[] args) throws ShebangException {
        // A non-numeric first argument is ignored, and the current delay is kept.
        if (args.length > 0 && ParseUtils.parseLong(args[0]).isPresent()) {
            long requestedSeconds = ParseUtils.parseLong(args[0]).get();
            if (exceedsThreshold(requestedSeconds)) {
                LOGGER.error("Delay provided exceeds threshold : {} sec", MAX_DELAY_SECONDS);
                return ScriptResult.FAILED;
            }
            delaySeconds = requestedSeconds;
        }
        try {
            if (deviceOwnerManager.isAlreadyDeviceOwner(ANDROID_WORK_PACKAGE)) {
                // Seconds become milliseconds here: the default of 10 gives 10000 ms passed to
                // startMigrationAfter.
                migrator.startMigrationAfter(ANDROID_WORK_PACKAGE, delaySeconds * DEFAULT_DELAY_MS);
            } else {
                // The uninstall happens before the status report, so an uninstall error skips the
                // report.
                uninstallIfInstalled(ANDROID_WORK_PACKAGE);
                migrationLogger.sendStatusReport(2, 8, NotifyType.AE_MIGRATION_LOG);
                LOGGER.error("Can't proceed as Android Enterprise application is not set as device owner");
            }
        } catch (MigrationException2 | ApplicationServiceException e) {
            LOGGER.error("Error while re-triggering migration ", e);
            return ScriptResult.FAILED;
        }
        return ScriptResult.OK;

    }
}
