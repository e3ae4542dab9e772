/*
 * Guice module for the Datalogic vendor group that keeps all of PidionModule's configuration and
 * adds DatalogicSystemUpdateCommand under its install script command.
 */
package device.control;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.policy.Vendor2;

@ModuleMarker
@DetectorGroup(Vendor2.DATALOGIC)
@ModuleId("device")
public class DatalogicModule extends PidionModule {

    @Override
    protected void configure() {
        // Calling super first keeps every binding inherited from PidionModule.
        super.configure();

        getScriptCommandBinder().addBinding(DatalogicSystemUpdateCommand.INSTALL_ACTION).to(DatalogicSystemUpdateCommand.class);
    }

}
