package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uninstalls an application by asking the user through the system's uninstall screen. Subclasses
 * uninstall through a platform API instead.
 */
public class GenericApplicationUninstallationManager implements ApplicationUninstallationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(GenericApplicationUninstallationManager.class);

    private final Context context;
    private final ApplicationLockManager applicationLockManager;

    @Inject
    public GenericApplicationUninstallationManager(final Context context, final ApplicationLockManager applicationLockManager) {
        this.context = context;
        this.applicationLockManager = applicationLockManager;
    }

    /**
     * Lifts the uninstall block first, then uninstalls when the checks let it proceed.
     */
    @Override
    public boolean uninstallApplication(final String packageName, final int options) {
        enableApplicationUninstallation(packageName, options);
        if (!shouldUninstallProceed(packageName, options)) {
            LOGGER.warn("Uninstallation of {} does not proceed", packageName);
            return false;
        }
        return uninstallApplicationInternal(packageName, options);
    }

    void enableApplicationUninstallation(final String packageName, final int options) {
        applicationLockManager.enableApplicationUninstallation(packageName,
                ApplicationUninstallationOptions.hasForceUninstallOption(options));
    }

    /**
     * @return true when the package is installed
     */
    boolean shouldUninstallProceed(final String packageName, final int options) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.warn("{} is not installed", packageName);
            return false;
        }
    }

    /**
     * @return true once the uninstall request is handed to the system; the user decides
     */
    boolean uninstallApplicationInternal(final String packageName, final int options) {
        final Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        processUninstallIntent(intent, packageName);
        return true;
    }

    void processUninstallIntent(final Intent intent, final String packageName) {
        context.startActivity(intent);
    }
}
