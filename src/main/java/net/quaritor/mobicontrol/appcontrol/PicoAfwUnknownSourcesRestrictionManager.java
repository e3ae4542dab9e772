/*
 * Controls the "no_install_apps" user restriction for the current user through the device policy
 * manager with the injected admin component, and checks it through UserManager. Each method
 * catches any Exception and logs it at debug level. Enable and disable therefore fail silently,
 * and the check falls back to false.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.UserManager;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PicoAfwUnknownSourcesRestrictionManager extends UnknownSourcesRestrictionManager {

    public static final Companion Companion = new Companion();

    private static final Logger LOGGER = LoggerFactory.getLogger(PicoAfwUnknownSourcesRestrictionManager.class);
    private final ComponentName deviceAdmin;
    private final UserManager userManager;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public PicoAfwUnknownSourcesRestrictionManager(@Admin ComponentName deviceAdmin, UserManager userManager,
                                                   DevicePolicyManager devicePolicyManager) {
        this.deviceAdmin = deviceAdmin;
        this.userManager = userManager;
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    public void disableRestrictionForCurrentUser() {
        try {
            // The device policy manager throws a SecurityException when the admin component is not
            // the device or profile owner; here that is only logged.
            devicePolicyManager.clearUserRestriction(deviceAdmin, "no_install_apps");
        } catch (Exception e) {
            LOGGER.debug("Failed to disable user restriction: {}", "no_install_apps", e);
        }
    }

    @Override
    public void enableRestrictionForCurrentUser() {
        try {
            devicePolicyManager.addUserRestriction(deviceAdmin, "no_install_apps");
        } catch (Exception e) {
            LOGGER.debug("Failed to enable user restriction: {}", "no_install_apps", e);
        }
    }

    @Override
    public boolean isRestrictionAppliedForCurrentUser() {
        try {
            return userManager.hasUserRestriction("no_install_apps");
        } catch (Exception e) {
            LOGGER.debug("Failed to check UserManager restriction: {}", "no_install_apps", e);
            // A caller cannot tell a failed check from a restriction that is absent.
            return false;
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
