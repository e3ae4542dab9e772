/*
 * Guice module for the listed device recipe groups in managed-device mode. It binds the
 * cache-clearing manager and registers ClearAppCacheCommand under the script command name
 * clearappcache.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.command.ClearAppCacheCommand;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({
    DeviceModel2.SOTI_MDM122,
    DeviceModel2.SOTI_MDM125,
    DeviceModel2.SOTI_MDM126,
    DeviceModel2.SOTI_MDM127,
    DeviceModel2.SOTI_MDM22
})
@DetectorGroup(value = Vendor2.GOOGLE)
@ManagedModes(value = {
    DeviceModel2.AFW_MANAGED_DEVICE
})
@ModuleId("clear-app-cache")
public final class SotiPlus122ClearAppCacheModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        // This binding has no scope, so each injection gets a new manager, while the command
        // registered below is a singleton in the script command binder.
        bind(ClearAppCacheManager.class).to(SotiPlus122ClearAppCacheManager.class);
        getScriptCommandBinder().addBinding("clearappcache").to(ClearAppCacheCommand.class).in(Singleton.class);
    }
}
