/*
 * Blocks or allows uninstalling a package by reflectively calling a method named
 * setMdmBlockUninstall on the system PackageManager object. All other lock-manager behaviour is
 * inherited from NullApplicationLockManager. Failures are logged and turned into false, but
 * neither public method uses that result.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uses Garmin's API to disable/enable application uninstallation for Garmin devices
 */
public class GarminApplicationLockManager extends  NullApplicationLockManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(GarminApplicationLockManager.class);

    private final Context context;

    @Inject
    public GarminApplicationLockManager(final Context context) {
        this.context = context;
    }

    private boolean setMdmBlockUninstall(final String packageName, final boolean doForce) {
        PackageManager packageManager = context.getPackageManager();
        // Without a PackageManager there is nothing to call, so the request counts as failed.
        if (packageManager == null) {
            LOGGER.error("getPackageManager() returned null");
            return false;
        }

        try {
            Boolean success;
            Class<?> clazz = packageManager.getClass();
            // getDeclaredMethod searches only the runtime class itself, not its superclasses. If
            // the method is absent there, NoSuchMethodException is caught below and false is
            // returned.
            Method method = clazz.getDeclaredMethod("setMdmBlockUninstall", new Class[]{String.class, boolean.class});
            // A null result would throw while unboxing on return; that is caught below and also
            // gives false.
            success = (Boolean) method.invoke(packageManager, packageName, doForce);
            return success;
        } catch (Exception ex) {
            LOGGER.error("Exception trying to {} uninstallation of {}. Exception is {} ", doForce ? "block" : "allow", packageName,
                    ex.getClass().getName() + ": " + ex.getMessage());
            return false;
        }
    }

    @Override
    public void disableApplicationUninstallation(final String packageName) {
        LOGGER.debug("Calling Garmin's API to block uninstallation of {}", packageName);
        setMdmBlockUninstall(packageName, true);
    }

    @Override
    public void enableApplicationUninstallation(final String packageName, final boolean allowUninstallation) {
        LOGGER.debug("Calling Garmin's API to allow uninstallation of {}", packageName);
        // Always unblocks, whatever allowUninstallation says.
        setMdmBlockUninstall(packageName, false);
    }
}
