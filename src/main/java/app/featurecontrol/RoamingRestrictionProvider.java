/*
 * Serves DeviceFeatureManager queries from the Knox RestrictionPolicy and RoamingPolicy. Both
 * policies are fetched once, when the object is built, and every call delegates to them. The
 * restriction queries pass defaultValue, false, as their argument. Subclasses supply the rest of
 * the interface.
 */
package app.featurecontrol;

import com.google.inject.Inject;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.restriction.RestrictionPolicy;
import com.samsung.android.knox.restriction.RoamingPolicy;

public abstract class RoamingRestrictionProvider implements DeviceFeatureManager {
    protected static final boolean defaultValue = false;

    private final RestrictionPolicy restrictionPolicy;
    private final RoamingPolicy roamingPolicy;

    /**
     * Package-private; the EnterpriseDeviceManager must be usable here, because both getters are
     * called in the constructor.
     */
    @Inject
    RoamingRestrictionProvider(final EnterpriseDeviceManager enterpriseDeviceManager) {
        this.restrictionPolicy = enterpriseDeviceManager.getRestrictionPolicy();
        this.roamingPolicy = enterpriseDeviceManager.getRoamingPolicy();
    }

    @Override
    public boolean isAvailable() {
        return restrictionPolicy.isMicrophoneEnabled(defaultValue);
    }

    @Override
    public boolean isAllowed() {
        return restrictionPolicy.isWiFiEnabled(defaultValue);
    }

    @Override
    public boolean isBlocked() {
        return roamingPolicy.isRoamingPushEnabled();
    }

    @Override
    public boolean isRestricted() {
        return restrictionPolicy.isBluetoothEnabled(defaultValue);
    }

    /**
     * Writes the roaming push setting that isBlocked reads back.
     */
    @Override
    public void setBlocked(boolean isEnabled) {
        roamingPolicy.setRoamingPush(isEnabled);
    }
}
