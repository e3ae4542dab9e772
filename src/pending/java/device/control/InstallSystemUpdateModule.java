/*
 * Module for the M3 vendor detector group that keeps PidionModule's bindings and adds
 * InstallSystemUpdateCommand under the install_system_update script command name.
 */
package device.control;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ServiceMarker;
import app.policy.Vendor2;

@DetectorGroup(Vendor2.M3)
@ModuleId("device")
@ServiceMarker
public class InstallSystemUpdateModule extends PidionModule {

    @Override
    protected void configure() {
        // The parent's bindings are configured first, and this command binding is added to its
        // script command binder.
        super.configure();
        getScriptCommandBinder().addBinding(InstallSystemUpdateCommand.INSTALL_UPDATE_COMMAND).to(InstallSystemUpdateCommand.class);
    }
}
