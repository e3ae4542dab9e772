/*
 * Extends the managed application-control bindings with this vendor's application manager,
 * whitelist manager, lock manager and stop manager. It also adds a singleton MdmInstallApprover,
 * the default blacklist and start managers, and script commands. No ApplicationControlManager is
 * bound here, so a concrete subclass has to bind one.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.command.MdmInstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.MdmUninstallCommand;

/**
 * Application-control bindings shared by Galmerio modules. Subclasses add the
 * ApplicationControlManager binding.
 */
public class GalmerioBaseApplicationControlModule extends BaseManagedApplicationControlModule {

    @Override
    protected void configure() {
    	
        super.configure();
        
        bind(ApplicationManager.class).to(GalmerioApplicationManager.class).in(Singleton.class);

        bind(ApplicationWhitelistManager.class).to(GalmerioApplicationWhitelistManager.class).in(Singleton.class);

        bind(MdmInstallApprover.class).in(Singleton.class);
        bind(ApplicationBlackListManager.class).to(DefaultApplicationBlackListManager.class).in(Singleton.class);
        // Registers the script names "install" and "uninstall" in the script command binder, each
        // mapped to a singleton MDM command class.
        getScriptCommandBinder().addBinding("install").to(MdmInstallCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("uninstall").to(MdmUninstallCommand.class).in(Singleton.class);
    }

    @Override
    void configureApplicationLockManager()
    {
        // The concrete class carries the singleton scope and the interface is linked to it.
        // Injecting either type therefore yields the same instance and the same in-memory lists.
        bind(GalmerioApplicationLockManager.class).in(Singleton.class);
        bind(ApplicationLockManager.class).to(GalmerioApplicationLockManager.class);
    }

    @Override
    void configureApplicationStartStopManagers() {

        bind(ApplicationStopManager.class).to(GalmerioApplicationStopManager.class).in(Singleton.class);
        bind(ApplicationStartManager.class).to(DefaultApplicationStartManager.class).in(Singleton.class);

    }
}
