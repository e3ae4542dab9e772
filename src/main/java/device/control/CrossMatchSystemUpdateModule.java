/*
 * Extends the Pidion bindings for CrossMatch devices by registering CrossMatchSystemUpdateCommand
 * as the "install_system_update" script command.
 */
package device.control;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ServiceMarker;
import app.policy.Vendor2;

@ServiceMarker
@DetectorGroup(Vendor2.CROSSMATCH)
@ModuleId("device")
public class CrossMatchSystemUpdateModule extends PidionModule {

    @Override
    protected void configure() {
        super.configure();
        // The binding is unscoped, so each lookup builds a new command.
        getScriptCommandBinder().addBinding("install_system_update").to(CrossMatchSystemUpdateCommand.class);
    }
}
