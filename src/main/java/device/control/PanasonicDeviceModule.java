/*
 * Panasonic "device" module that adds the Panasonic OTA update command to the Pidion bindings.
 */
package device.control;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.policy.Vendor2;

@ModuleMarker
@DetectorGroup(Vendor2.PANASONIC)
@ModuleId("device")
public class PanasonicDeviceModule extends PidionModule  {

        @Override
        protected void configure() {
            super.configure();
            bindSystemUpdate();
        }

        /**
         * This method is protected, so a subclass can override it to register a different command
         * under "install_system_update"; HardwareButtonModule does not.
         */
        protected void bindSystemUpdate() {
            getScriptCommandBinder().addBinding("install_system_update").to(PanasonicOtaUpdateCommand.class);
        }
    }
