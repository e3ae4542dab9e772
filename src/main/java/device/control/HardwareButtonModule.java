/*
 * Panasonic module for the FZ_A2 and FZ_B2 models. It keeps all PanasonicDeviceModule bindings,
 * including the system update command, and adds the "set_hardware_button_action" script command
 * backed by UserButtonMappingProvider.
 */
package device.control;

import app.modules.BindingGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.policy.DeviceModel;
import app.policy.Vendor2;

@ModuleMarker
@BindingGroup({DeviceModel.FZ_A2, DeviceModel.FZ_B2})
@DetectorGroup(Vendor2.PANASONIC)
@ModuleId("device")
public class HardwareButtonModule extends  PanasonicDeviceModule{
    @Override
    protected void configure(){
        super.configure();
        getScriptCommandBinder().addBinding("set_hardware_button_action").to(UserButtonMappingProvider.class);
    }

}
