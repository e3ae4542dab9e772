/*
 * Installs an APK file synchronously through the vendor MdmPolicyManager. The public install and
 * update methods turn the file path into a file Uri, choose install flags and hand off to
 * installApplicationInternal. That method starts the install with a fresh observer and parks the
 * calling thread until the observer holds a result. A positive result code counts as success, and
 * the listener arguments are accepted but not used.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;
import android.net.Uri;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import app.messagebus.MessageBus;
import app.util2.PackageInspector;

import java.io.File;
import java.util.concurrent.ExecutorService;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs packages through the Galmerio MdmPolicyManager and blocks the calling thread until the
 * install observer reports a result.
 */
public class GalmerioApplicationInstallationManager extends BaseApplicationInstallationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(GalmerioApplicationInstallationManager.class);

    private final MdmPolicyManager galmerioPolicyManager;
    private final ComponentName deviceAdmin;

    @Inject
    public GalmerioApplicationInstallationManager(final MdmPolicyManager galmerioPolicyManager, @Admin final ComponentName deviceAdmin,
                                                 final PackageManagerHelper packageManagerHelper,
                                                 final ExecutorService executorService,
                                                 final MessageBus messageBus,
                                                 final PackageInspector packageInspector) {
        super(packageManagerHelper, executorService, messageBus, packageInspector);
        this.galmerioPolicyManager = galmerioPolicyManager;
        this.deviceAdmin = deviceAdmin;
    }

    /**
     * Returns the observer's result code, or -110 if the wait is interrupted or no result is
     * available. The caller's thread stays blocked for the whole install, so it must not be a
     * thread the observer's callback itself needs.
     */
    private int installApplicationInternal(final Uri fileUri, final InstallFlags installFlag) {

        // A new observer per call keeps concurrent installs from reading each other's results.
        GalmerioPackageInstallObserver observer = new GalmerioPackageInstallObserver();

        try {

            // The caller's flag is always OR-ed with INSTALL_REPLACE_EXISTING, e.g.
            // INSTALL_INTERNAL becomes INSTALL_INTERNAL | INSTALL_REPLACE_EXISTING, so an
            // installed package is overwritten. When the update path passes REPLACE_EXISTING
            // itself, the OR leaves it unchanged.
            galmerioPolicyManager.installPackage(deviceAdmin, fileUri, observer, installFlag.getFlag() | InstallFlags.INSTALL_REPLACE_EXISTING.getFlag(),
                    null);
            // Waits on the observer's own monitor, which the wait call requires holding. The loop
            // re-checks isResultAvailable after every wakeup, so a spurious wakeup does not end
            // the wait.
            synchronized (observer) {
                while (!observer.isResultAvailable()) {
                    observer.wait();
                }
            }

        } catch (InterruptedException e) {
            LOGGER.debug("exception [{}]", fileUri, e);
            // internal install error
            return -110;
        }

        // Reached normally only after the loop saw a result, so the -110 below is a fallback.
        if (observer.isResultAvailable()) {
            return observer.getOperationResult();
        }

        return -110;

    }

    @Override
    public boolean installApplication(final String fileName, final StorageType storageType) {
        return installApplication(fileName, storageType, null);
    }

    @Override
    public boolean updateApplication(final String fileName) {
        return updateApplication(fileName, null);
    }

    @Override
    public boolean installApplication(final String fileName, final StorageType storageType, final PendingActionListener listener) {
        LOGGER.debug("installing app: {}", fileName);
        InstallFlags flags;
        // Any value other than INTERNAL_MEMORY, including null, selects external storage.
        if (storageType == StorageType.INTERNAL_MEMORY) {
            flags = InstallFlags.INSTALL_INTERNAL;
        } else {
            flags = InstallFlags.INSTALL_EXTERNAL;
        }

        final int resultCode = installApplicationInternal(Uri.fromFile(new File(fileName)), flags);

        LOGGER.debug("installing app: {} DONE", fileName);
        // Zero and every negative code, such as the -110 internal error, report failure.
        return resultCode > 0;
    }

    @Override
    public boolean updateApplication(final String fileName, final PendingActionListener listener) {
        LOGGER.warn("is not currently supported");
        // Goes through the same replace-enabled install path; only the storage flag is missing.
        return installApplicationInternal(Uri.fromFile(new File(fileName)), InstallFlags.INSTALL_REPLACE_EXISTING) > 0;
    }
}
