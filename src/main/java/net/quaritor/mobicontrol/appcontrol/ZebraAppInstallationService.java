/*
 * Installs and deletes packages through the Zebra AppInstaller bridge service. Each call fetches a
 * ready AppInstaller instance, hands it an observer and reads success through PackageObserverUtil.
 * Any failure is logged and reported as false, so callers get false rather than an exception.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.symbol.proxyapi.bridge.AppInstaller;

import java.io.File;

import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;
import net.quaritor.mobicontrol.appcontrol.application.PackageDeleteObserver;
import net.quaritor.mobicontrol.appcontrol.application.Hidden27PackageInstallObserver;
import net.quaritor.mobicontrol.appcontrol.application.PackageObserverUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper service which uses zebra factory services to do installation.
 */
public class ZebraAppInstallationService {
    private static final Logger LOGGER = LoggerFactory.getLogger(ZebraAppInstallationService.class);
    /**
     * The same fixed text serves as the log message for every failure.
     */
    private static final String LOGGER_PACKAGE_NAME_FORMATTER_FAILED = "failed";

    private final Context context;

    @Inject
    public ZebraAppInstallationService(Context context) {
        this.context = context;
    }

    private AppInstaller getServiceInstance() throws RemoteException {
        // Waits for the bridge service with a 1000L argument. If the service is still not ready,
        // this becomes a RemoteException that the callers catch.
        AppInstaller appInstaller = AppInstaller.getInstanceBlocking(context, 1000L);
        if (!appInstaller.isServiceReady()) {
            LOGGER.error("Failed in getting instance!!");
            throw new RemoteException();
        }

        return appInstaller;
    }

    boolean deleteApplication(String packageName, int flags) {
        PackageDeleteObserver packageDeleteObserver = new PackageDeleteObserver();
        boolean IsSucceededSynchronously = false;
        // Uninstall options are translated into package manager flag bits before they reach the
        // bridge.
        int installFlags = ApplicationUninstallationOptions.convertApplicationUninstallationOptionsToPackageManagerFlags(flags);

        try {
            final AppInstaller instance = getServiceInstance();
            instance.deletePackage(packageName, packageDeleteObserver, installFlags);

            // The result comes from the delete observer, not from deletePackage. It stays false if
            // anything above throws.
            IsSucceededSynchronously = PackageObserverUtil.getIsSucceededSynchronously(packageDeleteObserver);
        } catch (Exception exception) {
            LOGGER.error(LOGGER_PACKAGE_NAME_FORMATTER_FAILED, exception);
        }
        return IsSucceededSynchronously;
    }

    boolean installApplication(String packageFilePath, InstallFlags flags) {
        Hidden27PackageInstallObserver observer = new Hidden27PackageInstallObserver();
        Uri uri = Uri.fromFile(new File(packageFilePath));

        try {
            LOGGER.debug("start installing:{}", packageFilePath);
            final AppInstaller instance = getServiceInstance();
            // Passes the raw flag bits, plus the agent's own package name as the installing
            // package.
            instance.installPackage(uri, observer, flags.getFlag(), context.getPackageName());
            return PackageObserverUtil.getIsSucceededSynchronously(observer);
        } catch (RemoteException exception) {
            LOGGER.error(LOGGER_PACKAGE_NAME_FORMATTER_FAILED, exception);
        } catch (Exception e) {
            LOGGER.error(LOGGER_PACKAGE_NAME_FORMATTER_FAILED, e);
        }
        return false;
    }
}
