/*
 * Uninstalls a package for the generic uninstallation manager by calling
 * LGMDMManager.uninstallApplicationAsyncTask with the injected admin component. It returns true
 * when that call returns, and logs a SecurityException and returns false. Other runtime exceptions
 * propagate to the caller.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LG application uninstallation manager for LGE MDM 6.2.1
 *
 */
public class GalbeRia621ApplicationUninstallationManager extends GenericApplicationUninstallationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(GalbeRia621ApplicationUninstallationManager.class);

    private final LGMDMManager galbeRiaManager;
    private final android.content.ComponentName deviceAdmin;

    @Inject
    public GalbeRia621ApplicationUninstallationManager(final Context context, final ApplicationLockManager applicationLockManager, final LGMDMManager galbeRiaManager, @Admin final android.content.ComponentName deviceAdmin) {
        super(context, applicationLockManager);
        this.galbeRiaManager = galbeRiaManager;
        this.deviceAdmin = deviceAdmin;
    }

    @Override
    protected boolean uninstallApplicationInternal(final String packageName, final int flags) {
        try {
            galbeRiaManager.uninstallApplicationAsyncTask(deviceAdmin, packageName);
            return true;
        } catch (final SecurityException e) {
            // The package name is logged with the exception so a failed uninstall can be traced to
            // its package.
            LOGGER.error("Unable to uninstall app: {}", packageName, e);
            return false;
        }
    }

}
