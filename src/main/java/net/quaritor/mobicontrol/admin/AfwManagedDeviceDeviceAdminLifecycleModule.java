/*
 * For managed and COPE managed devices from Lollipop up, registers the MDM admin lifecycle
 * listener as a singleton.
 */
package net.quaritor.mobicontrol.admin;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup(value = {
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE
})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(value = Vendor2.GOOGLE)
@ModuleId("device-admin-lifecycle")
public class AfwManagedDeviceDeviceAdminLifecycleModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(MdmDeviceAdminLifecycleListener.class).in(Singleton.class);
        // Everything that injects MdmDeviceAdministrationManager shares one
        // NoopMdmDeviceAdministrationManager.
        bind(MdmDeviceAdministrationManager.class).to(NoopMdmDeviceAdministrationManager.class).in(Singleton.class);

    }
}
