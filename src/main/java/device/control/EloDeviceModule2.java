/*
 * For Elo devices, keeps every binding of the Pidion device module and adds an
 * install_system_update script command bound to OtaUpdateCommand.
 */
package device.control;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.policy.Vendor2;

@ModuleMarker
@DetectorGroup(Vendor2.ELO)
@ModuleId("device")
public class EloDeviceModule2 extends PidionModule {

    @Override
    protected void configure() {
        super.configure();
        getScriptCommandBinder().addBinding("install_system_update").to(OtaUpdateCommand.class);
    }

}
