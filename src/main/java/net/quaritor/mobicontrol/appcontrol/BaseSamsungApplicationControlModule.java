/*
 * Guice module that adds to the managed application-control bindings: the script commands
 * "install" and "uninstall" resolve to MDM command singletons, and lock management goes to
 * SamsungApplicationLockManager.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.command.MdmInstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.MdmUninstallCommand;

public abstract class BaseSamsungApplicationControlModule extends BaseManagedApplicationControlModule {

    @Override
    protected void configure() {
        // Runs first so that the base bindings are in place before the two command names are
        // added.
        super.configure();

        getScriptCommandBinder().addBinding("install").to(MdmInstallCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("uninstall").to(MdmUninstallCommand.class).in(Singleton.class);
    }

    @Override
    void configureApplicationLockManager() {
        bind(ApplicationLockManager.class).to(SamsungApplicationLockManager.class).in(Singleton.class);
    }
}
