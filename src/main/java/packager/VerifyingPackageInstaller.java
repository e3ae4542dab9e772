package packager;

import android.content.Context;

import java.io.File;

import javax.inject.Inject;

import app.agent2.PhoneIdentifiers;
import app.messagebus.MessageBus;
import app.pcg.PackageFileFactory;
import app.schedule.InstallStorage;
import app.schedule.SystemClock2;
import app.script.ScriptService;
import app.settings.SettingsStorage;
import app.storage2.FileOperationsApi;
import app.storage2.FilePermissionsApi;
import eventlog.EventLogger;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationLockManager;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;
import net.quaritor.mobicontrol.appcontrol.UnknownSourcesRestrictionProcessor;

/**
 * After a successful install, moves the package file to the PackageFileMover destination and
 * records whether it left its original path.
 */
public class VerifyingPackageInstaller extends PackageInstaller2 {

    private final PackageFileMover fileChecker;

    @Inject
    public VerifyingPackageInstaller(final Context context,
                                     final PhoneIdentifiers phoneIdentifiers,
                                     final PackageDescriptorDao packageDescriptorDao,
                                     final MessageBus messageBus,
                                     final EventLogger eventLogger,
                                     final ScriptService scriptService,
                                     final FileOperationsApi fileOperations,
                                     final SettingsStorage settingsStorage,
                                     final ApplicationInstallationService applicationInstallationService,
                                     final PackageStatusReporter fileHandle,
                                     final PackageManagerHelper packageManagerHelper,
                                     final PackageFileMover fileChecker,
                                     final SystemClock2 systemClock,
                                     final InstallStorage installStorage,
                                     final InstallStatusListener installStatusListener,
                                     final FilePermissionsApi filePermissions,
                                     final UnknownSourcesRestrictionProcessor unknownSourcesRestrictionProcessor,
                                     final PackageFileFactory packageFileFactory,
                                     final ApplicationLockManager applicationLockManager,
                                     final PendingActionListenerFactory pendingActionListenerFactory,
                                     StatesDependencyChecker statesDependencyChecker) {
        super(context, phoneIdentifiers, messageBus, packageDescriptorDao, eventLogger, scriptService, fileOperations,
                settingsStorage, applicationInstallationService, fileHandle, packageManagerHelper, systemClock,
                installStorage, installStatusListener, filePermissions, unknownSourcesRestrictionProcessor,
                packageFileFactory, applicationLockManager, pendingActionListenerFactory, statesDependencyChecker);
        this.fileChecker = fileChecker;
    }

    /**
     * The move runs before the existence check, so the reported flag reflects the state after the
     * move.
     */
    private void installAndRecord(PackageDescriptor pd) {
        fileChecker.moveToDestination(pd);
        pd.setReported(isMissingFile(pd));
        getPackageStatusStore().save(pd);
    }

    /**
     * True when nothing exists at the descriptor's file path any more, e.g. after the file was
     * moved away.
     */
    private static boolean isMissingFile(PackageDescriptor pd) {
        return !new File(pd.getFilePath()).exists();
    }

    @Override
    protected void completeInstall(final PackageDescriptor pd, final PackageInstallStatus status) {
        // Unsuccessful or non-installable packages skip the move and go straight to the base
        // handling.
        if (status.isSuccessful() && pd.isInstallable()) {
            installAndRecord(pd);
        }
        // The descriptor is saved before the base handling runs.
        super.completeInstall(pd, status);
    }
}
