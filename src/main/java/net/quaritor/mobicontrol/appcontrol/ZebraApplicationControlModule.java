/*
 * Wires Zebra application control into the injector. configure runs the base module and binds the
 * blacklist, application and whitelist managers, the install blocker and
 * ZebraAppInstallationService as singletons. It maps the install and uninstall script commands and
 * calls two hooks, configureApplicationControlManager and configureApplicationInstallationManager,
 * which the Lollipop and Nougat subclasses override. Agent uninstall, locking and start/stop are
 * set through overrides of BaseManagedApplicationControlModule hooks.
 */
package net.quaritor.mobicontrol.appcontrol;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.command.MdmInstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.MdmUninstallCommand;
import app.policy.Vendor2;
import app.policy.DeviceModel2;
import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

/**
 * Module for providing Application control specific implementations for Zebra devices
 */
@RecipeGroup(DeviceModel2.ZEBRA_MX321)
@DetectorGroup(Vendor2.ZEBRA)
@ModuleId("app-control")
public class ZebraApplicationControlModule extends BaseManagedApplicationControlModule {

    @Override
    protected void configure() {
        super.configure();

        bind(ApplicationBlackListManager.class).to(DefaultApplicationBlackListManager.class).in(Singleton.class);
        bind(ApplicationManager.class).to(PlusApplicationManager.class).in(Singleton.class);

        // Hook call. Zebra50ApplicationControlModule swaps the control manager here.
        configureApplicationControlManager();

        bind(PlusApplicationInstallationBlocker.class).in(Singleton.class);
        // Hook call for the install and uninstall managers. Zebra70ApplicationControlModule
        // overrides it and so has to bind both.
        configureApplicationInstallationManager();
        // Bound to itself as a singleton, so every injection point shares one instance.
        bind(ZebraAppInstallationService.class).in(Singleton.class);

        bind(ApplicationWhitelistManager.class).to(BaseApplicationWhitelistManager.class).in(Singleton.class);

        getScriptCommandBinder().addBinding("install").to(MdmInstallCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("uninstall").to(MdmUninstallCommand.class).in(Singleton.class);
    }

    @Override
    protected void configureAgentUninstallService() {
        // Agent removal goes through the MX framework by way of ZebraAgentUninstallService.
        bind(AgentUninstallService.class).to(ZebraAgentUninstallService.class).in(Singleton.class);
    }

    protected void configureApplicationControlManager() {
        bind(ApplicationControlManager.class).to(PlusApplicationControlManager.class).in(Singleton.class);
    }

    protected void configureApplicationInstallationManager() {
        bind(ApplicationInstallationManager.class).to(ZebraApplicationInstallationManager.class).in(Singleton.class);
        bind(ApplicationUninstallationManager.class).to(ZebraApplicationUninstallationManager.class).in(Singleton.class);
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
