/*
 * Uninstallation manager whose internal step delegates to the injected PackageUninstallerAdapter
 * with the package name and timeout. Any exception from the adapter is logged and treated as
 * failure. A false result is logged as well before being returned. shouldUninstallProceed answers
 * true for every package.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class provide methods for uninstallation application.
 */

public class PlusApplicationUninstallationManager extends GenericApplicationUninstallationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlusApplicationUninstallationManager.class);

    /**
     * One shared log message for both the exception path and the plain false result.
     */
    private static final String FAILED = "Failed";

    private final PackageUninstallerAdapter packageManager;

    @Inject
    PlusApplicationUninstallationManager(
            final Context context,
            final PackageUninstallerAdapter packageManager,
            final ApplicationLockManager applicationLockManager) {
        super(context, applicationLockManager);
        this.packageManager = packageManager;
    }

    @Override
    boolean uninstallApplicationInternal(final String packageName, final int timeout) {
        // Starts false, so an exception from the adapter leaves the result as failure.
        boolean isSuccessful = false;

        try {
            isSuccessful = packageManager.uninstallApplication(packageName, timeout);
        } catch (Exception e) {
            LOGGER.error(FAILED, e);
        }

        // Also runs after a caught exception, so a thrown failure is logged twice: once with the
        // exception and once without.
        if (!isSuccessful) {
            LOGGER.error(FAILED);
        }
        return isSuccessful;
    }

    @Override
    boolean shouldUninstallProceed(final String packageName, final int timeout) {
        return true;
    }
}
