/*
 * Supplies the device-admin bindings for the listed Samsung MDM models, starting from the bindings
 * in BaseDeviceAdminModule. The annotated BroadcastReceiver resolves to SamsungMdmV2DeviceAdmin.
 * SamsungMdmV3AdministrationManager serves both DeviceAdministrationManager and
 * DeviceAdminUserRemovable. The model list is the same one that selects the lifecycle module for
 * these devices.
 */
package net.quaritor.mobicontrol.admin;

import android.content.BroadcastReceiver;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.ContextMarker;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@ContextMarker
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("device-admin")
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
public class SamsungMdmV3DeviceAdminModule extends BaseDeviceAdminModule {

    @Override
    protected void configure() {
        // The base module configures first, and the vendor-specific bindings are added after it.
        super.configure();

        bind(BroadcastReceiver.class)
                .annotatedWith(AdminReceiver.class)
                .to(SamsungMdmV2DeviceAdmin.class)
                .in(Singleton.class);
        // Both interface bindings below link to this singleton key, so one manager instance backs
        // admin control and the removable-flag queries.
        bind(SamsungMdmV3AdministrationManager.class).in(Singleton.class);
        bind(DeviceAdministrationManager.class).to(SamsungMdmV3AdministrationManager.class).in(Singleton.class);
        bind(DeviceAdminUserRemovable.class).to(SamsungMdmV3AdministrationManager.class).in(Singleton.class);
    }
}
