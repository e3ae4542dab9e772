/*
 * Reads whether a user restriction is set by looking up its key in the admin's user-restriction
 * bundle from DevicePolicyManager.
 */
package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import devicepolicy2.RestrictionType;
import net.quaritor.mobicontrol.admin.Admin;

public class UserRestrictionFeature extends UserRestrictionPolicyBase {

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;

    @Inject
    public UserRestrictionFeature(final @Admin ComponentName admin, final DevicePolicyManager devicePolicyManager) {
        super(admin, devicePolicyManager);
        this.devicePolicyManager = devicePolicyManager;
        this.adminComponent = admin;
    }

    @Override
    public boolean isEnabled(RestrictionType restriction) throws FeatureControlException {
        try {
            // Bundle.getBoolean returns false for a missing key, so a restriction that was never
            // set reads as not enabled.
            return devicePolicyManager.getUserRestrictions(adminComponent).getBoolean(getRestrictionKey(restriction));
        } catch (SecurityException exception) {
            throw new FeatureControlException(exception);
        }
    }
}
