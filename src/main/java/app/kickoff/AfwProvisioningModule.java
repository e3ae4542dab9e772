/*
 * Binds both the provisioning status and the activity provider to one singleton
 * DevicePolicyProvisioningStatus, for the three listed device models on API level M and above.
 * Since both interfaces resolve to that same instance, it alone answers isProvisionPending,
 * mustClaimDeviceOwner and getActivityClass.
 */
package app.kickoff;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.modules.BaseBindingsModule;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.ModuleId;

@ModuleId(value = "pre-enrollment")
@RecipeGroup(value = { DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_PROVISIONING_PENDING_DEVICE })
@VersionRange(min = Build.VERSION_CODES.M)
public class AfwProvisioningModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(DevicePolicyProvisioningStatus.class).in(Singleton.class);
        bind(ProvisioningStatus.class).to(DevicePolicyProvisioningStatus.class);
        bind(ActivityProvider.class).to(DevicePolicyProvisioningStatus.class);
    }
}
