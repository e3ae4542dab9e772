/*
 * Extends AfwBaseModule for the managed-device and COPE managed-device recipe groups from Android
 * O. Its configure binds ProvisioningController to ManagedProfileProvisioner as a singleton and
 * does not call super, so the base binding is not applied.
 */
package provisioning2;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import afw.amapi.ProvisioningController;
import afw.provisioning.ManagedProfileProvisioner;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@VersionRange(min=Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("afw-provisioning-service")
public class AfwManagedDeviceModule extends AfwBaseModule {

    @Override
    protected void configure() {
        bind(ProvisioningController.class).to(ManagedProfileProvisioner.class).in(Singleton.class);
    }
}
