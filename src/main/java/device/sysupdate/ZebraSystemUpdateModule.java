/*
 * Binds install_system_update to the Zebra SystemUpdateCommand for the ZEBRA_EMDK recipe group, in
 * COPE or fully managed mode, on API LOLLIPOP or later.
 */
package device.sysupdate;

import android.os.Build;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.policy.DeviceModel2;

import app.zebra.SystemUpdateCommand;

@ModuleId("system-update-command")
@RecipeGroup(DeviceModel2.ZEBRA_EMDK)
@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
public class ZebraSystemUpdateModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        getScriptCommandBinder().addBinding("install_system_update").
                to(SystemUpdateCommand.class);
    }
}
