/*
 * Samsung MDM recipe module that makes SecurityLockoutManager injectable and registers
 * LockDeviceCommand as "lock_device", so the command's constructor dependency can be met.
 */
package device.control;

import app.modules.BaseBindingsModule;
import app.modules.ContextMarker;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@ContextMarker
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@ModuleId("device-lock")
public class LockDeviceModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        // This binding is untargeted and unscoped, so Guice builds a new SecurityLockoutManager
        // for each injection.
        bind(SecurityLockoutManager.class);
        getScriptCommandBinder().addBinding(LockDeviceCommand.COMMAND_NAME).to(LockDeviceCommand.class);
    }
}
