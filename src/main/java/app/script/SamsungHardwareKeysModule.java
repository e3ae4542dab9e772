/*
 * Registers "hardwarekeys" as a singleton HardwareKeysCommand under its own module id, separate
 * from "script-command". The annotations name two AFW managed modes, five Samsung MDM recipe
 * models, and both the Samsung and Google detectors.
 */
package app.script;

import com.google.inject.Singleton;

import device.control.HardwareKeysCommand;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes({
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_MANAGED_DEVICE
})
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@DetectorGroup({
        Vendor2.SAMSUNG,
        Vendor2.GOOGLE
})
@ModuleId("samsung-hardware-keys-command")
public class SamsungHardwareKeysModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        // The key goes into the shared script command map binder, so it must not clash with a name
        // bound by another installed module.
        getScriptCommandBinder().addBinding("hardwarekeys").to(HardwareKeysCommand.class).in(Singleton.class);
    }
}
