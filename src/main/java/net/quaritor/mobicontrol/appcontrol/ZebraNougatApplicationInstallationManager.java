/*
 * Tries each install or update through the package manager adapter first. When that attempt
 * reports false, or throws RemoteException or InterruptedException, it repeats the request through
 * the inherited installation-service path. The install target flag comes from the inherited
 * getInstallationTarget, so both paths receive the same flag for a given storage type. A true
 * result means the adapter path succeeded; otherwise the caller gets whatever the inherited path
 * returns.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.RemoteException;

import java.util.concurrent.ExecutorService;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;
import app.messagebus.MessageBus;
import app.util2.PackageInspector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs apks with the Android API first and falls back to the Zebra API.
 */
class ZebraNougatApplicationInstallationManager extends ZebraApplicationInstallationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ZebraNougatApplicationInstallationManager.class);

    private final PackageManagerAdapter packageManagerAdapter;

    @Inject
    ZebraNougatApplicationInstallationManager(final PackageManagerAdapter packageManagerAdapter,
                                              final ZebraAppInstallationService installationService, final PackageManagerHelper packageManagerHelper,
                                              final ExecutorService executorService, final MessageBus messageBus, final PackageInspector messageSender) {
        super(installationService, packageManagerHelper, executorService, messageBus, messageSender);
        this.packageManagerAdapter = packageManagerAdapter;
    }

    @Override
    public boolean installApplication(final String packageName, final StorageType storageType) {
        // Forwards a null listener to this class's three-argument override, so the adapter is
        // tried first here as well.
        return installApplication(packageName, storageType, null);
    }

    @Override
    public boolean updateApplication(final String packageName) {
        return updateApplication(packageName, null);
    }

    @Override
    public boolean installApplication(final String packageName, final StorageType storageType, final PendingActionListener pendingActionListener) {
        boolean result;
        try {
            final InstallFlags flag = getInstallationTarget(storageType);
            result = packageManagerAdapter.installApplication(packageName, flag);
        } catch (final RemoteException | InterruptedException e) {
            // An exception is handled like a false result: it is logged at debug level and leads
            // into the fallback below.
            LOGGER.debug("Failed", e);
            result = false;
        }

        if (!result) {
            LOGGER.debug("Failed to install with Android API; fall back to Zebra API");
            // The inherited method works out the same flag again from storageType and logs its own
            // error if this second attempt also fails.
            return super.installApplication(packageName, storageType, pendingActionListener);
        }

        return true;
    }

    @Override
    public boolean updateApplication(final String packageName, final PendingActionListener pendingActionListener) {
        boolean result;
        try {
            // Only the replace flag is passed, the same flag the inherited update path uses, so
            // the fallback asks for the same operation.
            result = packageManagerAdapter.installApplication(packageName, InstallFlags.INSTALL_REPLACE_EXISTING);
        } catch (RemoteException | InterruptedException e) {
            // Unlike the install path, a failed update attempt is logged at error level before the
            // fallback.
            LOGGER.error("Failed", e);
            result = false;
        }

        if (!result) {
            LOGGER.debug("Failed to update with Android API; fall back to Zebra API");
            return super.updateApplication(packageName, pendingActionListener);
        }

        return true;
    }
}
