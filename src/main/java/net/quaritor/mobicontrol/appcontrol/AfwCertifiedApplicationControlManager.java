/*
 * Blocks and unblocks application launch by hiding and unhiding packages through
 * DevicePolicyManager as the injected admin. Each package argument is first expanded by the macro
 * parser into a list. Blocking skips any name in the never-block list, which is taken once at
 * construction. Single-package calls throw when the platform raises SecurityException.
 * Multi-package calls catch the exception per package and return the names that failed. Launch
 * counts as enabled exactly when the package is not hidden.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AfwCertifiedApplicationControlManager implements ApplicationControlManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AfwCertifiedApplicationControlManager.class);
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;
    private final Context context;
    /**
     * Taken once from the never-block manager in the constructor and consulted only when hiding.
     */
    private final Collection<String> packageNameExceptions;

    @Inject
    public AfwCertifiedApplicationControlManager(final DevicePolicyManager devicePolicyManager,
                                                 @Admin ComponentName admin,
                                                 Context context,
                                                 final NeverBlockListManager neverBlockListManager) {
        this.devicePolicyManager = devicePolicyManager;
        this.admin = admin;
        this.context = context;
        this.packageNameExceptions = neverBlockListManager.getNeverBlockList();
    }

    /**
     * Stops at the first SecurityException, so expanded names later in the list are left
     * untouched. Unhiding never consults the never-block list.
     */
    private void doDisableApplications(List<String> packageNames, final boolean disable)
            throws ApplicationControlManagerException {
        for (String packageName : packageNames) {
            if (disable && isAlwaysAllowedPackage(packageName)) {
                LOGGER.debug("not blocking package {}, is in never block list", packageName);
            } else try {
                // A hidden package stays installed but cannot be launched or seen by the user;
                // passing false unhides it.
                devicePolicyManager.setApplicationHidden(admin, packageName, disable);
            } catch (SecurityException error) {
                throw new ApplicationControlManagerException("Failed to " + (disable ? "block" : "unblock") + " application!", error, packageName);
            }
        }
    }

    private boolean isAlwaysAllowedPackage(String packageName) {
        return packageNameExceptions.contains(packageName);
    }

    @Override
    public void disableApplicationLaunch(String packageName)
            throws ApplicationControlManagerException {
        doDisableApplications(AfwApplicationControlHelper.getMacroParseList(packageName, context), true);
    }

    @Override
    public Collection<String> disableMultiApplications(final Collection<String> packageNames) {
        // Collects the names whose disable call threw; every remaining package is still attempted.
        Collection<String> applicationsFailedToUnblock = new ArrayList<>();
        for (String packageName : packageNames) {
            try {
                disableApplicationLaunch(packageName);
            } catch (ApplicationControlManagerException e) {
                applicationsFailedToUnblock.add(packageName);
                LOGGER.error("error while disabling package {}", packageName, e);
            }
        }
        return applicationsFailedToUnblock;
    }

    @Override
    public void enableApplicationLaunch(String packageName)
            throws ApplicationControlManagerException {
        doDisableApplications(AfwApplicationControlHelper.getMacroParseList(packageName, context), false);
    }

    @Override
    public Collection<String> enableMultiApplications(final Collection<String> packageNames) {
        // Same pattern for unhiding. The returned names are the unexpanded arguments that failed,
        // not the macro-expanded ones.
        final Collection<String> applicationsFailedToBlock = new ArrayList<>();
        for (String packageName : packageNames) {
            try {
                enableApplicationLaunch(packageName);
            } catch (ApplicationControlManagerException e) {
                applicationsFailedToBlock.add(packageName);
                LOGGER.error("error while enabling package {}", packageName, e);
            }
        }
        return applicationsFailedToBlock;
    }

    @Override
    public boolean isApplicationLaunchEnabled(String packageName) {
        // Reads the live hidden flag from the platform; the never-block list plays no part here.
        return !devicePolicyManager.isApplicationHidden(admin, packageName);
    }
}
