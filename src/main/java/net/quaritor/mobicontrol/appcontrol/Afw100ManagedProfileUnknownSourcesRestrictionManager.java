/*
 * Controls the global unknown-sources install restriction through the device policy and user
 * managers. Enabling adds DISALLOW_INSTALL_UNKNOWN_SOURCES_GLOBALLY as a user restriction for the
 * admin component, disabling clears it, and the check asks the user manager whether it is set.
 * Every failure is logged and swallowed, so callers get no exception and the check then reports
 * false.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.UserManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handle enabling and disabling unknown sources restriction.
 */
@SuppressWarnings({"CyclomaticComplexity", "FinalClass", "PMD.UseUtilityClass"})
public class Afw100ManagedProfileUnknownSourcesRestrictionManager extends AfwUnknownSourcesRestrictionManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(Afw100ManagedProfileUnknownSourcesRestrictionManager.class);

    private final ComponentName deviceAdmin;
    private final UserManager userManager;
    private final DevicePolicyManager devicePolicyManager;

    /**
     * Construct unknown sources restriction manager.
     *
     * @param deviceAdmin          Android device administrator component name.
     * @param devicePolicyManager  android device policy manager.
     * @param userManager          android user manager.
     */
    @Inject
    public Afw100ManagedProfileUnknownSourcesRestrictionManager(final @Admin ComponentName deviceAdmin,
                                                                final DevicePolicyManager devicePolicyManager,
                                                                final UserManager userManager) {
        super(deviceAdmin, devicePolicyManager, userManager);
        this.deviceAdmin = deviceAdmin;
        this.userManager = userManager;
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    public void disableRestrictionForDevice() {
        try {
            // Clearing a restriction that is not set leaves it unset. The call throws a
            // SecurityException when the component is not an active admin, and here that is only
            // logged.
            devicePolicyManager.clearUserRestriction(
                    deviceAdmin,
                    UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES_GLOBALLY
            );
        } catch (Exception noClaiming) {
            LOGGER.error("Failed to disable user restriction: {}", UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES_GLOBALLY, noClaiming);
        }
    }

    @Override
    public void enableRestrictionForDevice() {
        try {
            // Adding a restriction that is already set leaves it set, so repeated calls change
            // nothing.
            devicePolicyManager.addUserRestriction(deviceAdmin, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES_GLOBALLY);
        } catch (Exception e) {
            LOGGER.error("Failed to enable user restriction: {}", UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES_GLOBALLY, e);
        }
    }

    @Override
    public boolean isRestrictionAppliedForDevice() {
        // The flag starts as false, so a failed query reads as restriction not applied.
        boolean unknownSourcesState = false;
        try {
            // hasUserRestriction reports the restriction for the user this process runs as.
            unknownSourcesState = userManager.hasUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES_GLOBALLY);
        } catch (Exception e) {
            LOGGER.error("Failed to check UserManager restriction: {}", UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES_GLOBALLY, e);
        }
        return unknownSourcesState;
    }
}
