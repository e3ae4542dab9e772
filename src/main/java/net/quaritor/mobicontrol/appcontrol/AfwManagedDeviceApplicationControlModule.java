/*
 * Guice module for app control on AFW managed and COPE managed devices in the Google detector
 * group. It fills the base module's hooks, binding the catalog wipe listener and the MDM install
 * and uninstall script commands as singletons. Each command is added to the script command binder
 * under the keyword scripts use to invoke it.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.command.MdmInstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.MdmUninstallCommand;
import net.quaritor.mobicontrol.ui.appcatalog.AfwManagedDeviceApplicationCatalogAgentWipeListener;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("app-control")
public class AfwManagedDeviceApplicationControlModule extends AfwBaseApplicationControlModule {

    @Override
    protected void bindApplicationCatalogAgentWipeListener() {
        bind(AfwManagedDeviceApplicationCatalogAgentWipeListener.class).in(Singleton.class);
    }

    @Override
    protected void bindInstallCommand() {
        // The script keyword "install" resolves to one shared MdmInstallCommand instance.
        getScriptCommandBinder().addBinding("install").to(MdmInstallCommand.class).in(Singleton.class);
    }

    @Override
    protected void bindUninstallCommand() {
        getScriptCommandBinder().addBinding("uninstall").to(MdmUninstallCommand.class).in(Singleton.class);
    }
}
