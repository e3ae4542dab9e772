/*
 * For managed, COPE and organization-owned managed profiles from API level O. It extends
 * Afw60CertifiedDeviceAdminModule, not the Afw70 managed-device module, so the security log and
 * bug report bindings are not added.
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
 * Device admin module for Android managed profiles.
 */
@RecipeGroup(value = {
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@DetectorGroup(value = Vendor2.GOOGLE)
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("device-admin")
public class Afw80ManagedProfileDeviceAdminModule extends Afw60CertifiedDeviceAdminModule {

    @Override
    protected void bindProvisionIntentConfigurator() {
        // Same override as the managed-device variant: the parent configure() calls this hook
        // last, and it binds EnrollmentBundleHandler to a singleton ProvisioningBundleHandler.
        bind(EnrollmentBundleHandler.class).to(ProvisioningBundleHandler.class).in(Singleton.class);
    }
}
