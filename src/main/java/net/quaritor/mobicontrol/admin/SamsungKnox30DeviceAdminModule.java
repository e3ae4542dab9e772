/*
 * Supplies the device-admin bindings for the listed Samsung Knox models. It adds three bindings on
 * top of BaseDeviceAdminModule. The annotated BroadcastReceiver resolves to
 * SamsungMdmV2DeviceAdmin. DeviceAdministrationManager and DeviceAdminUserRemovable both resolve
 * to SamsungKnox30AdministrationManager.
 */
package net.quaritor.mobicontrol.admin;

import android.content.BroadcastReceiver;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("device-admin")
@RecipeGroup({
        DeviceModel2.SAMSUNG_KNOX30,
        DeviceModel2.SAMSUNG_KNOX32,
        DeviceModel2.SAMSUNG_KNOX321,
        DeviceModel2.SAMSUNG_KNOX33,
        DeviceModel2.SAMSUNG_KNOX34,
})
public class SamsungKnox30DeviceAdminModule extends BaseDeviceAdminModule {

    @Override
    protected void configure() {
        // Installs the base bindings before the model-specific ones are added.
        super.configure();

        bind(BroadcastReceiver.class)
                .annotatedWith(AdminReceiver.class)
                .to(SamsungMdmV2DeviceAdmin.class)
                .in(Singleton.class);
        // Because the two interface bindings link to this singleton key, Guice hands out one
        // shared manager instance for all three keys.
        bind(SamsungKnox30AdministrationManager.class).in(Singleton.class);
        bind(DeviceAdministrationManager.class).to(SamsungKnox30AdministrationManager.class).in(Singleton.class);
        bind(DeviceAdminUserRemovable.class).to(SamsungKnox30AdministrationManager.class).in(Singleton.class);
    }
}
