/*
 * Wires Motorola application control into the injector. configure runs the base module first, then
 * binds the blacklist, application, install, uninstall, blocker and whitelist managers as
 * singletons. It then maps the install and uninstall script commands and finally calls
 * configureApplicationControlManager, a hook that subclasses override to pick another control
 * manager. The lock manager and the start/stop managers are set through overridden hooks of
 * BaseManagedApplicationControlModule.
 */
package net.quaritor.mobicontrol.appcontrol;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.command.MdmInstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.MdmUninstallCommand;
import app.policy.Vendor2;
import app.policy.DeviceModel2;
import app.modules.ModuleMarker;
import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

/**
 * Motorola specific application control module configuration.
 */
@ModuleMarker
@RecipeGroup({DeviceModel2.MOTOROLA_MX10, DeviceModel2.MOTOROLA_MX11, DeviceModel2.MOTOROLA_MX12, DeviceModel2.MOTOROLA_MX134, DeviceModel2.MOTOROLA_MX321})
@DetectorGroup(Vendor2.MOTOROLA)
@ModuleId("app-control")
public class MotorolaApplicationControlModule extends BaseManagedApplicationControlModule {
    @Override
    protected void configure() {
        super.configure();

        bind(ApplicationBlackListManager.class).to(DefaultApplicationBlackListManager.class).in(Singleton.class);
        bind(ApplicationManager.class).to(PlusApplicationManager.class).in(Singleton.class);
        // Installs go through MotoApplicationInstallationManager, which passes the actual install
        // to MotoAppInstallationService.
        bind(ApplicationInstallationManager.class).to(MotoApplicationInstallationManager.class).in(Singleton.class);
        bind(ApplicationUninstallationManager.class).to(MotoApplicationUninstallationManager.class).in(Singleton.class);
        bind(PlusApplicationInstallationBlocker.class).in(Singleton.class);
        bind(ApplicationWhitelistManager.class).to(BaseApplicationWhitelistManager.class).in(Singleton.class);

        // The script command names install and uninstall resolve to the MDM command classes
        // through the binder returned by getScriptCommandBinder.
        getScriptCommandBinder().addBinding("install").to(MdmInstallCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("uninstall").to(MdmUninstallCommand.class).in(Singleton.class);

        configureApplicationControlManager();
    }

    // Default control manager. Subclasses override this method to bind another implementation
    // without repeating the rest of configure.
    protected void configureApplicationControlManager() {
        bind(ApplicationControlManager.class).to(PlusApplicationControlManager.class).in(Singleton.class);
    }

    @Override
    void configureApplicationLockManager() {
        bind(ApplicationLockManager.class).to(NullApplicationLockManager.class).in(Singleton.class);
    }

    @Override
    void configureApplicationStartStopManagers() {
        bind(ApplicationStopManager.class).toProvider(ApplicationStopManagerProvider.class).in(Singleton.class);
        bind(ApplicationStartManager.class).to(DefaultApplicationStartManager.class).in(Singleton.class);
    }
}
