/*
 * Controls the platform's airplane-mode user restriction for the injected admin component. The
 * query reads the current state from UserManager, while both writes go through DevicePolicyManager
 * with the same restriction key. A SecurityException from either write is logged with the key and
 * rethrown wrapped in FeatureControlException, so callers handle a single checked exception type.
 */
package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.UserManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AirplaneModeRestriction implements AirplaneModeControl {

    private final ComponentName adminComponent;
    private final UserManager userManager;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public AirplaneModeRestriction(
            @Admin ComponentName admin, UserManager userManager, DevicePolicyManager dpm
    ) {
        this.adminComponent = admin;
        this.userManager = userManager;
        this.devicePolicyManager = dpm;
    }

    /**
     * @return true if the airplane mode user restriction is not set
     */
    @Override
    public boolean isRestrictionActive() {
        // Reads the restriction for the calling user and negates it, so an unset restriction gives
        // true.
        return !userManager.hasUserRestriction(
                UserManager.DISALLOW_AIRPLANE_MODE
        );
    }

    /**
     * Adds the airplane mode user restriction.
     */
    @Override
    public void applyRestriction() throws FeatureControlException {
        try {
            // DevicePolicyManager throws SecurityException when the component is not an active
            // admin allowed to set this restriction, which the catch below translates.
            devicePolicyManager.addUserRestriction(this.adminComponent, UserManager.DISALLOW_AIRPLANE_MODE);
        } catch (SecurityException e) {
            logger.error("failed to set user restriction: {}", UserManager.DISALLOW_AIRPLANE_MODE, e);
            throw new FeatureControlException(e);
        }
    }

    /**
     * Removes the restriction
     */
    @Override
    public void removeRestriction() throws FeatureControlException {
        try {
            // Clearing uses the same admin and key as applyRestriction, so a restriction added
            // there is removed here.
            devicePolicyManager.clearUserRestriction(this.adminComponent, UserManager.DISALLOW_AIRPLANE_MODE);
        } catch (SecurityException e) {
            logger.error("clearing the user restriction: {}", UserManager.DISALLOW_AIRPLANE_MODE, e);
            throw new FeatureControlException(e);
        }
    }

    /**
     * Being static, the logger exists before any instance method runs, even though it is declared
     * at the end.
     */
    private static final Logger logger = LoggerFactory.getLogger(AirplaneModeRestriction.class);
}
