/*
 * Guice module for the listed Samsung MDM recipe levels that registers SecurityLockoutManager and
 * maps the unlock_device script command to UnlockDeviceCommand.
 */
package device.control;

import app.modules.BaseBindingsModule;
import app.modules.ContextMarker;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@ContextMarker
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@ModuleId("device-unlock")
public final class DeviceUnlockModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        // An untargeted binding, so Guice builds SecurityLockoutManager itself.
        bind(SecurityLockoutManager.class);
        getScriptCommandBinder().addBinding("unlock_device").to(UnlockDeviceCommand.class);
    }

}
