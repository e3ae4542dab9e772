/*
 * Binds the install_system_update script command to GetacSystemUpdateCommand, with the module
 * annotated for Getac-detected devices at API level LOLLIPOP_MR1 or later.
 */
package device.sysupdate;

import android.os.Build;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.VersionRange;

import app.policy.Vendor2;

@ModuleId("system-update-command")
@DetectorGroup({Vendor2.GETAC})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP_MR1)
public class GetacSystemUpdateModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        getScriptCommandBinder().addBinding(GetacSystemUpdateCommand.INSTALL_COMMAND)
                .to(GetacSystemUpdateCommand.class);
    }
}
