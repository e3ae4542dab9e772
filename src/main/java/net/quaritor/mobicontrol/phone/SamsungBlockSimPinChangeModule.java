/*
 * Guice module for the listed Samsung MDM levels in managed modes. It binds
 * RestrictSimPinChangeManager to the Samsung implementation and registers BlockSimPinChangeCommand
 * as the restrict_sim_pin_change script command, both as singletons.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

/**
 * Binds the SIM PIN change restriction manager and command for Samsung devices.
 */
@ModuleId("block-sim-pin-change")
@ManagedModes
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
public class SamsungBlockSimPinChangeModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        // Runs the base module's own bindings before adding these.
        super.configure();

        bind(RestrictSimPinChangeManager.class).to(SamsungRestrictSimPinChangeManager.class).in(Singleton.class);

        getScriptCommandBinder().addBinding("restrict_sim_pin_change").to(BlockSimPinChangeCommand.class).in(Singleton.class);
    }
}
