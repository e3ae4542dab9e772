package pelmerix;

import android.app.admin.DevicePolicyManager;
import android.app.admin.FactoryResetProtectionPolicy;
import android.content.ComponentName;

import net.quaritor.mobicontrol.start.AndroidDevicePolicySettingsShadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's policy manager drops the factory reset protection policy (Android 11): this one keeps it as Android
 * does, for the device owner or the profile owner of an organization-owned device only.
 */
@Implements(DevicePolicyManager.class)
public class FrpPolicyShadow extends AndroidDevicePolicySettingsShadow {
    private FactoryResetProtectionPolicy policy;

    @Implementation(minSdk = 30)
    protected void setFactoryResetProtectionPolicy(ComponentName admin, FactoryResetProtectionPolicy policy) {
        boolean orgOwnedProfile = admin.equals(getProfileOwner()) && isOrganizationOwnedDeviceWithManagedProfile();
        if (!orgOwnedProfile && !admin.getPackageName().equals(getDeviceOwner())) {
            throw new SecurityException(admin + " is neither the device owner nor the profile owner of an organization-owned device");
        }
        this.policy = policy;
    }

    @Implementation(minSdk = 30)
    protected FactoryResetProtectionPolicy getFactoryResetProtectionPolicy(ComponentName admin) {
        return policy;
    }
}
