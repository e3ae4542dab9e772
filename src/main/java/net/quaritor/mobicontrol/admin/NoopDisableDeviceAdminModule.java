/*
 * Guice module binding DisableDeviceAdminManager to the stub singleton, so any deactivateAdmin
 * call through this binding throws UnsupportedOperationException.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("disable-device-admin")
public final class NoopDisableDeviceAdminModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(DisableDeviceAdminManager.class).to(NoopDisableDeviceAdminManager.class).in(Singleton.class);
    }
}
