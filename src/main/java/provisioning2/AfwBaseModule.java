/*
 * Dependency-injection module for the managed-device recipe group on Lollipop and later with the
 * Google detector group. It binds ProvisioningController to ManagedDeviceProvisioner as a
 * singleton, and subclasses with the same module id override configure to bind other provisioners.
 */
package provisioning2;

import afw.provisioning.ManagedDeviceProvisioner;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import afw.amapi.ProvisioningController;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min=Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("afw-provisioning-service")
public class AfwBaseModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(ProvisioningController.class).to(ManagedDeviceProvisioner.class).in(Singleton.class);
    }
}
