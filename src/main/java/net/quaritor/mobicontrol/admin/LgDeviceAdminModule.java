/*
 * Guice module that adds LG device-admin bindings after the base module's bindings. The LG
 * administration manager is bound once as a singleton. DeviceAdministrationManager and
 * DeviceAdminUserRemovable both link to it, so injecting either interface yields that same shared
 * instance.
 */
package net.quaritor.mobicontrol.admin;

import android.content.BroadcastReceiver;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

/**
 * Device admin module for LG devices.
 */
@RecipeGroup({ DeviceModel2.LG_MDM1, DeviceModel2.LG_MDM2, DeviceModel2.LG_MDM31, DeviceModel2.LG_MDM621 })
@DetectorGroup(Vendor2.LG)
@ModuleId("device-admin")
public class LgDeviceAdminModule extends BaseDeviceAdminModule {

    @Override
    protected void configure() {
        super.configure();

        bind(BroadcastReceiver.class).annotatedWith(AdminReceiver.class).to(DeviceAdmin.class).in(Singleton.class);
        bind(LgAdministrationManager.class).in(Singleton.class);
        bind(DeviceAdministrationManager.class).to(LgAdministrationManager.class).in(Singleton.class);
        bind(DeviceAdminUserRemovable.class).to(LgAdministrationManager.class).in(Singleton.class);
    }
}
