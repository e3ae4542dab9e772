/*
 * Dependency-injection module for the managed-profile recipe group on Lollipop and later with the
 * Google detector group. It binds ProvisioningController to WorkProfileProvisioner as a singleton
 * and shares its module id with the device modules.
 */
package provisioning2;

import afw.provisioning.WorkProfileProvisioner;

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

@RecipeGroup(DeviceModel2.AFW_MANAGED_PROFILE)
@VersionRange(min=Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("afw-provisioning-service")
public class AfwManagedProfileModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(ProvisioningController.class).to(WorkProfileProvisioner.class).in(Singleton.class);
    }
}
