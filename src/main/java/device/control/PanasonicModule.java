/*
 * Guice module for the FZ_X1 and FZ_N1 models in the Panasonic group. It keeps
 * PanasonicDeviceModule's configuration, adds a script command for hardware-button actions, and
 * overrides the system-update hook.
 */
package device.control;

import app.modules.BindingGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.policy.DeviceModel;
import app.policy.Vendor2;

@ModuleMarker
@BindingGroup({DeviceModel.FZ_X1, DeviceModel.FZ_N1})
@DetectorGroup(Vendor2.PANASONIC)
@ModuleId("device")
public class PanasonicModule extends PanasonicDeviceModule {

    @Override
    protected void configure() {
        super.configure();
        // set_hardware_button_action is handled by UserButtonConfigurator.
        getScriptCommandBinder().addBinding("set_hardware_button_action").to(UserButtonConfigurator.class);
    }

    // Overrides the parent's hook so that install_system_update maps to
    // PanasonicSystemUpdateCommand.
    @Override
    protected void bindSystemUpdate() {
        getScriptCommandBinder().addBinding("install_system_update").to(PanasonicSystemUpdateCommand.class);
    }
}
