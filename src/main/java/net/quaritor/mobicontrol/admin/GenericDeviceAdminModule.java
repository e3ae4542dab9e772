/*
 * Device-admin module that, after the base module's bindings, makes DeviceAdmin the qualified
 * admin receiver. It also routes the administration manager and user-removable interfaces to
 * DefaultAdministrationManager.
 */
package net.quaritor.mobicontrol.admin;

import android.content.BroadcastReceiver;

import com.google.inject.Singleton;

import app.modules.ModuleId;

@ModuleId("device-admin")
public class GenericDeviceAdminModule extends BaseDeviceAdminModule {
    @Override
    protected void configure() {
        super.configure();

        bind(BroadcastReceiver.class)
                .annotatedWith(AdminReceiver.class)
                .to(DeviceAdmin.class)
                .in(Singleton.class);

        // The concrete class is itself bound as a singleton, so both interface bindings resolve to
        // the same single instance.
        bind(DefaultAdministrationManager.class).in(Singleton.class);
        bind(DeviceAdministrationManager.class).to(DefaultAdministrationManager.class).in(Singleton.class);
        bind(DeviceAdminUserRemovable.class).to(DefaultAdministrationManager.class).in(Singleton.class);
    }
}
