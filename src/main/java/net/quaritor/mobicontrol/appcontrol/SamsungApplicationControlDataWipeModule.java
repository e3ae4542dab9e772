/*
 * Guice module tagged for the five listed Samsung MDM device models, with ModulePriority 10 and
 * ManagedModes. It binds SamsungApplicationDataWipeManager as a singleton and routes
 * ApplicationDataWipeManager to it.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;

import app.modules.ManagedModes;
import app.modules.ModulePriority;
import app.modules.RecipeGroup;
import app.modules.ModuleId;

@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@ModulePriority(10)
@ManagedModes
@ModuleId("app-control-wipe-manager")
public class SamsungApplicationControlDataWipeModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(SamsungApplicationDataWipeManager.class).in(Singleton.class);
        // Linking the interface to the singleton-bound class means both keys resolve to one shared
        // instance.
        bind(ApplicationDataWipeManager.class).to(SamsungApplicationDataWipeManager.class);
    }
}
