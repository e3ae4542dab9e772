/*
 * Removes apps through the platform PackageInstaller. enableApplicationUninstallation asks
 * ApplicationLockManager to lift a lock only when AfwAppUninstallBlockManager reports the package
 * as blocked, passing whether the options carry the force flag. uninstallApplicationInternal hands
 * the request to the installer and reports success right away.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import javax.inject.Inject;

public class AfwDefaultApplicationUninstallationManager extends GenericApplicationUninstallationManager {

    private final Context context;
    private final PackageInstaller packageInstaller;
    private final AfwAppUninstallBlockManager afwAppUninstallBlockManager;
    private final ApplicationLockManager applicationLockManager;

    @Inject
    public AfwDefaultApplicationUninstallationManager(
            Context context,
            AfwAppUninstallBlockManager afwAppUninstallBlockManager,
            ApplicationLockManager applicationLockManager
    ) {
        super(context, applicationLockManager);
        this.context = context;
        this.packageInstaller = context.getPackageManager().getPackageInstaller();
        this.afwAppUninstallBlockManager = afwAppUninstallBlockManager;
        this.applicationLockManager = applicationLockManager;
    }

    @Override
    void enableApplicationUninstallation(final String packageName, final int options) {
        if (afwAppUninstallBlockManager.isUninstallBlocked(packageName)) {
            applicationLockManager.enableApplicationUninstallation(packageName,
                    ApplicationUninstallationOptions.hasForceUninstallOption(options));
        }
    }

    @Override
    boolean uninstallApplicationInternal(String packageName, int options) {

        // The PendingIntent wraps an empty intent with request code 0 and only supplies the
        // IntentSender that uninstall requires; no result is read back here.
        PendingIntent sender = PendingIntent.getActivity(
                context,
                0,
                new Intent(),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        packageInstaller.uninstall(packageName, sender.getIntentSender());
        // True means the request was submitted, not that the package is gone.
        return true;
    }
}
