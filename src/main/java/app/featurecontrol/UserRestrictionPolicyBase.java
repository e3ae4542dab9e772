package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.UserManager;

import devicepolicy2.RestrictionType;

/**
 * A RestrictionController over the platform's user restrictions: enabling a restriction type adds
 * its user restriction (UserManager's constant, e.g. DISALLOW_SMS is "no_sms") for the agent's
 * admin, disabling clears it. Subclasses say how the current state is read.
 */
public abstract class UserRestrictionPolicyBase implements RestrictionController {
    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;

    protected UserRestrictionPolicyBase(ComponentName adminComponent, DevicePolicyManager devicePolicyManager) {
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
    }

    /**
     * The user restriction key of a type: the value of UserManager's constant of the same name, or
     * of the radio or SIM restriction that the type names shorter.
     */
    protected String getRestrictionKey(RestrictionType restrictionType) {
        switch (restrictionType) {
            case DISALLOW_ULTRA_WIDEBAND:
                return UserManager.DISALLOW_ULTRA_WIDEBAND_RADIO;
            case DISALLOW_ADD_WIFI_CONFIGURATION:
                return UserManager.DISALLOW_ADD_WIFI_CONFIG;
            case DISALLOW_NFC:
                return UserManager.DISALLOW_NEAR_FIELD_COMMUNICATION_RADIO;
            case DISALLOW_EMBEDDED_SIMS:
                return UserManager.DISALLOW_SIM_GLOBALLY;
            default:
                try {
                    return (String) UserManager.class.getField(restrictionType.name()).get(null);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    throw new IllegalArgumentException("No user restriction for " + restrictionType, e);
                }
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
