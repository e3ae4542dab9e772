/*
 * For managed and COPE managed devices from API level O. It inherits everything from the Afw70
 * managed-device module and changes only the enrollment bundle binding.
 */
package net.quaritor.mobicontrol.admin;

import android.os.Build;

import provisioning.ProvisioningBundleHandler;
import provisioning.EnrollmentBundleHandler;

import com.google.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

/**
 * Device admin module for Android managed devices.
 */
@RecipeGroup(value = {
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE
})
@DetectorGroup(value = Vendor2.GOOGLE)
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("device-admin")
public class Afw80ManagedDeviceDeviceAdminModule extends Afw70ManagedDeviceDeviceAdminModule {

    @Override
    protected void bindProvisionIntentConfigurator() {
        // Overrides the hook called at the end of AfwCertifiedDeviceAdminModule.configure(), so
        // EnrollmentBundleHandler resolves to a singleton ProvisioningBundleHandler instead of
        // itself.
        bind(EnrollmentBundleHandler.class).to(ProvisioningBundleHandler.class).in(Singleton.class);
    }
}
