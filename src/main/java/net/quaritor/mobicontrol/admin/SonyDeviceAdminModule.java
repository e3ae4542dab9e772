/*
 * Supplies the device-admin bindings for the listed Sony MDM models, on top of
 * BaseDeviceAdminModule. The annotated receiver is the generic DeviceAdmin.
 * SonyAdministrationManager backs both admin control and the user-removable flag.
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
 * Sony MDM 4,7,7.1,8 specific module of device admin utilities.
 */
@DetectorGroup(Vendor2.SONY)
@ModuleId("device-admin")
@RecipeGroup({DeviceModel2.SONY_MDM4,DeviceModel2.SONY_MDM7,DeviceModel2.SONY_MDM71,DeviceModel2.SONY_MDM8})
public class SonyDeviceAdminModule extends BaseDeviceAdminModule {

    @Override
    protected void configure() {
        super.configure();

        // The receiver is the base DeviceAdmin class with no vendor subclass.
        bind(BroadcastReceiver.class).annotatedWith(AdminReceiver.class).to(DeviceAdmin.class).in(Singleton.class);
        // Because the interface bindings link to this singleton key, both interfaces share one
        // SonyAdministrationManager instance.
        bind(SonyAdministrationManager.class).in(Singleton.class);
        bind(DeviceAdministrationManager.class).to(SonyAdministrationManager.class).in(Singleton.class);
        bind(DeviceAdminUserRemovable.class).to(SonyAdministrationManager.class).in(Singleton.class);
    }
}
