/*
 * Supplies the device-admin-lifecycle bindings for the listed Samsung MDM models.
 * MdmDeviceAdminLifecycleListener is registered as a singleton. MdmDeviceAdministrationManager
 * resolves to the Samsung MDM V3 implementation, which is the one that can enable the admin
 * silently.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("device-admin-lifecycle")
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
public class SamsungMdmV3DeviceAdminLifecycleModule extends AbstractModule {

    @Override
    protected void configure() {
        // An untargeted singleton binding, so one listener instance is created and shared.
        bind(MdmDeviceAdminLifecycleListener.class).in(Singleton.class);
        // Callers asking for MdmDeviceAdministrationManager receive the Samsung V3 implementation
        // as a single shared instance.
        bind(MdmDeviceAdministrationManager.class).to(SamsungMdmV3DeviceAdministrationManager.class).in(Singleton.class);
    }
}
