/*
 * Binds install_system_update to InstallSystemUpdateCommand for Google-detected devices on API O
 * or later, with the Chainway recipe group and the fully managed device mode.
 */
package device.sysupdate;

import android.os.Build;

import javax.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ModuleId("system-update-command")
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@RecipeGroup(DeviceModel2.CHAINWAY_MDM)
@ManagedModes({DeviceModel2.AFW_MANAGED_DEVICE})
public final class SystemUpdateModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        super.configure();

        // Singleton scope shares one command instance across runs; that instance holds only its
        // injected collaborators and keeps no per-run state.
        getScriptCommandBinder().addBinding(InstallSystemUpdateCommand.COMMAND_NAME)
                .to(InstallSystemUpdateCommand.class)
                .in(Singleton.class);
    }
}
