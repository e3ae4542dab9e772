/*
 * Narrows the chain to the provisioning-pending recipe group from Android R. It binds
 * ProvisioningController to DeviceAdminActivation as a singleton, and its configure replaces the
 * inherited ones without calling super.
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
import afw.provisioning.DeviceAdminActivation;

@RecipeGroup(DeviceModel2.AFW_PROVISIONING_PENDING_DEVICE)
@VersionRange(min=Build.VERSION_CODES.R)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("afw-provisioning-service")
public class AfwPendingDeviceModule extends AfwManagedDeviceModule {

    @Override
    protected void configure() {
        bind(ProvisioningController.class).to(DeviceAdminActivation.class).in(Singleton.class);
    }
}
