/*
 * App-control module for the SONY_MDM71 and SONY_MDM8 models. It inherits every Sony binding and
 * only swaps the install and uninstall script commands for the Mdm command classes.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.command.MdmInstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.MdmUninstallCommand;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@RecipeGroup({DeviceModel2.SONY_MDM71, DeviceModel2.SONY_MDM8})
@DetectorGroup(Vendor2.SONY)
@ModuleId("app-control")
public class SonyMdmV71ApplicationControlModule extends SonyApplicationControlModule {

    @Override
    protected void configureSilentAppInstallation() {
        getScriptCommandBinder().addBinding("install").to(MdmInstallCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("uninstall").to(MdmUninstallCommand.class).in(Singleton.class);
    }
}
