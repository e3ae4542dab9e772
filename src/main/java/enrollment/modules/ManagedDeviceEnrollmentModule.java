/*
 * Enrollment bindings for the Vendor2.GOOGLE detector group from Build.VERSION_CODES.R upward, in
 * the managed device and organization-owned managed profile recipes. Only the enrollment handler
 * hook changes: ActivityLifecycleListener resolves to ProvisioningActivityHandler instead of
 * ActivityLauncher, and all other bindings come from EnrollmentModule.
 */
package enrollment.modules;

import android.os.Build;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import enrollment2.ActivityLifecycleListener;
import enrollment2.ProvisioningActivityHandler;

@VersionRange(min = Build.VERSION_CODES.R)
@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@DetectorGroup({Vendor2.GOOGLE})
@ModuleId("enrollment")
public final class ManagedDeviceEnrollmentModule extends EnrollmentModule {
    @Override
    protected void bindEnrollmentHandler() {
        bind(ActivityLifecycleListener.class).to(ProvisioningActivityHandler.class);
    }
}
