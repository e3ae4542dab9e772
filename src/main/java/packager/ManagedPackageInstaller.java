package packager;

import android.content.Context;

import javax.inject.Inject;

import app.agent2.PhoneIdentifiers;
import app.messagebus.MessageBus;
import app.pcg.PackageFileFactory;
import app.script.ScriptService;
import app.settings.SettingsStorage;
import eventlog.EventLogger;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationLockManager;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;

/**
 * Before installing, moves an installable package's file back from the PackageFileMover
 * destination. This is the reverse of VerifyingPackageInstaller's move.
 */
public class ManagedPackageInstaller extends UninstallPackageHandler {

    private final PackageFileMover restrictionController;

    @Inject
    public ManagedPackageInstaller(final Context context,
                                   final PhoneIdentifiers phoneIdentifiers,
                                   final PackageDescriptorDao packageDescriptorDao,
                                   final MessageBus messageBus,
                                   final EventLogger eventLogger,
                                   final ScriptService scriptService,
                                   final SettingsStorage settingsStorage,
                                   final ApplicationInstallationService applicationInstallationService,
                                   final PackageStatusReporter fileHandle,
                                   final PackageManagerHelper packageManagerHelper,
                                   final PackageFileMover restrictionController,
                                   final PackageFileFactory packageFileFactory,
                                   final ApplicationLockManager applicationLockManager) {
        super(context, phoneIdentifiers, packageDescriptorDao, messageBus, eventLogger, scriptService, settingsStorage,
                applicationInstallationService, fileHandle, packageManagerHelper, packageFileFactory, applicationLockManager);
        this.restrictionController = restrictionController;
    }

    /**
     * Non-installable descriptors skip the move but still reach the base install. The move runs
     * first, so the base install sees the file already moved back.
     */
    @Override
    public void processPackage(final PackageDescriptor packageDescriptor) {
        if (packageDescriptor.isInstallable()) {
            restrictionController.moveFromDestination(packageDescriptor);
        }
        super.processPackage(packageDescriptor);
    }
}
