/*
 * Guice module binding the lifecycle listener as a singleton and routing
 * MdmDeviceAdministrationManager to the base manager, which asks ActiveAdminManager whether an
 * active admin needs refreshing.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.ServiceMarker;

@ServiceMarker
@ModuleId("device-admin-lifecycle")
public class Plus40DeviceAdminLifecycleModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(MdmDeviceAdminLifecycleListener.class).in(Singleton.class);
        bind(MdmDeviceAdministrationManager.class).to(Plus40DeviceAdministrationManager.class).in(Singleton.class);
    }
}
