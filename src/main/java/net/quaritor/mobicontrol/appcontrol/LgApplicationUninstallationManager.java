/*
 * Uninstalls a package for the generic uninstallation manager by calling
 * LGMDMManager.uninstallApplication with the injected admin component. Any RuntimeException is
 * logged and reported as false, and the flags argument is ignored.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LgApplicationUninstallationManager extends GenericApplicationUninstallationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(LgApplicationUninstallationManager.class);

    private final LGMDMManager galbeRiaManager;
    private final android.content.ComponentName deviceAdmin;

    @Inject
    public LgApplicationUninstallationManager(final Context context, final ApplicationLockManager applicationLockManager, final LGMDMManager galbeRiaManager, @Admin final android.content.ComponentName deviceAdmin) {
        super(context, applicationLockManager);
        this.galbeRiaManager = galbeRiaManager;
        this.deviceAdmin = deviceAdmin;
    }


    @Override
    boolean uninstallApplicationInternal(String packageName, int flags) {
        try {
            galbeRiaManager.uninstallApplication(deviceAdmin, packageName);
            return true;
        } catch(final RuntimeException e) {
            LOGGER.error("Unable to uninstall app: {}", packageName, e);
            return false;
        }
    }

}
