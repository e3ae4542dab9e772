package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.UserManager;

import devicepolicy2.RestrictionType;

/**
 * A RestrictionController over the platform's user restrictions: enabling a restriction type adds
 * the user restriction of the same name (UserManager's constant, e.g. DISALLOW_SMS is "no_sms") for
 * the agent's admin, disabling clears it. Subclasses say how the current state is read.
 */
public abstract class UserRestrictionPolicyBase implements RestrictionController {
    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;

    protected UserRestrictionPolicyBase(ComponentName adminComponent, DevicePolicyManager devicePolicyManager) {
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
    }

    /**
     * The user restriction key of a type: the value of UserManager's constant that the type names.
     */
    protected String getRestrictionKey(RestrictionType restrictionType) {
        try {
            return (String) UserManager.class.getField(restrictionType.name()).get(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException("No user restriction for " + restrictionType, e);
        }
    }

    @Override
    public void enable(RestrictionType restrictionType) throws FeatureControlException {
        try {
            devicePolicyManager.addUserRestriction(adminComponent, getRestrictionKey(restrictionType));
        } catch (RuntimeException e) {
            throw new FeatureControlException(e);
        }
    }

    @Override
    public void disable(RestrictionType restrictionType) throws FeatureControlException {
        try {
            devicePolicyManager.clearUserRestriction(adminComponent, getRestrictionKey(restrictionType));
        } catch (RuntimeException e) {
            throw new FeatureControlException(e);
        }
    }
}
