/*
 * Installs a package at once, with none of the time, state or dependency checks that
 * PackageInstaller2.processPackage makes. The archive is read and verified, then extracted and
 * installed through the inherited extractAndInstall. A success or failure message is posted on the
 * message bus. The final status is handed to any callback registered for the descriptor, which is
 * then unregistered. The descriptor is not marked pending and completeInstall is not called, so no
 * status is saved and no record or file is deleted here.
 */
package packager;

import android.content.Context;

import com.google.inject.Inject;

import java.io.IOException;

import app.errors.InvalidPackageException;
import app.pcg.PackageCallback;
import app.pcg.PackageFile;
import app.pcg.PackageFileFactory;
import app.messagebus.MessageBus;
import app.agent2.PhoneIdentifiers;
import app.schedule.InstallStorage;
import app.schedule.SystemClock2;
import app.script.ScriptService;
import app.settings.SettingsStorage;
import app.storage2.FileOperationsApi;
import app.storage2.FilePermissionsApi;
import comm.messages.LogEventType;
import eventlog.EventLogger;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationLockManager;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;
import net.quaritor.mobicontrol.appcontrol.UnknownSourcesRestrictionProcessor;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduledPackageInstaller extends PackageInstaller2 {
    private static final Logger LOG = LoggerFactory.getLogger(ScheduledPackageInstaller.class);

    /**
     * Looked up by descriptor after each install so the waiting caller receives the final status.
     */
    private final PackageCallbackRegistry callbackRegistry;

    @Inject
    public ScheduledPackageInstaller(Context context,
                                     PhoneIdentifiers phoneIdentifiers,
                                     MessageBus messageBus,
                                     PackageDescriptorDao pkgDao,
                                     EventLogger eventLogger,
                                     ScriptService scriptService,
                                     FileOperationsApi copier,
                                     SettingsStorage storage,
                                     ApplicationInstallationService installationService,
                                     PackageStatusReporter statusReporter,
                                     PackageManagerHelper packageHelper,
                                     SystemClock2 clock,
                                     InstallStorage packageQueue,
                                     InstallStatusListener listener,
                                     PackageCallbackRegistry callbackRegistry,
                                     FilePermissionsApi fileOperations,
                                     UnknownSourcesRestrictionProcessor restrictionProcessor,
                                     PackageFileFactory packageFileFactory,
                                     ApplicationLockManager applicationLockManager,
                                     PendingActionListenerFactory listenerFactory,
                                     StatesDependencyChecker dependencyChecker) {
        // Passes every dependency to PackageInstaller2 except the callback registry, which only
        // this subclass uses.
        super(context, phoneIdentifiers, messageBus, pkgDao, eventLogger, scriptService, copier, storage, installationService, statusReporter, packageHelper, clock, packageQueue, listener, fileOperations, restrictionProcessor, packageFileFactory, applicationLockManager, listenerFactory, dependencyChecker);
        this.callbackRegistry = callbackRegistry;
    }

    @Override
    public void processPackage(PackageDescriptor desc) {
        String filePath = desc.getFilePath();
        // Stays null when readArchive throws, which is what the guard below checks before
        // extracting.
        PackageFile pkg = null;
        PackageInstallStatus installStatus;
        try {
            pkg = readArchive(filePath);
            LOG.debug("Loaded package from {}", filePath);
            installStatus = verifyPackage(pkg);
        } catch (InvalidPackageException ex) {
            LOG.error("Invalid package", ex);
            installStatus = PackageInstallStatus.INVALID_PACKAGE;
        } catch (IOException ex) {
            LOG.error("Cannot open package file", ex);
            installStatus = PackageInstallStatus.FILE_FAILED;
        }

        // Only an archive that opened and verified is extracted; extractAndInstall then closes it
        // in its finally block.
        if ((pkg != null) && (installStatus.isSuccessful())) {

            LOG.info("Extracted: {}, {}", filePath, pkg.getHeader().toString());
            desc.setPackageFileName(pkg.getVersionString());
            // The verification status is replaced by the install status, so the message and
            // callback below reflect the outcome of extraction and installation.
            installStatus = extractAndInstall(pkg, desc);
            if (installStatus.isSuccessful()) {
                LOG.info("Package [{}] installed", desc);
            } else {
                LOG.error("Package [{}] status [{}]", desc, installStatus);
            }
        }
        // Posted for every descriptor, including those that failed to open or verify.
        if (installStatus.isSuccessful()) {
            getMessageBus().post(DsMessage.create(String.format("Package [%s] was installed successfully", desc.getName()), LogEventType.CUSTOM_MESSAGE));
        } else {
            getMessageBus().post(DsMessage.create(String.format("Package [%s] installation failed", desc.getName()), LogEventType.DEVICE_ERROR));

        }
        // A descriptor without a registered callback still gets the bus message; when one is found
        // it is handled and then unregistered, so it receives at most one status from this method.
        PackageCallback callback = callbackRegistry.getCallback(desc);
        if (callback != null) {
            callback.handle(installStatus);
            callbackRegistry.unregisterCallback(callback);
        }
    }

}
