/*
 * Base Guice module for LG application control. After the superclass bindings, it registers
 * LgApplicationStateAdapter, the blacklist, application and whitelist managers as singletons and
 * adds "install" and "uninstall" script commands. It also overrides the hooks that configure the
 * lock manager and the start and stop managers.
 */
package net.quaritor.mobicontrol.appcontrol;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.command.MdmInstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.MdmUninstallCommand;

/**
 * Base class for application module that provides and binds dependencies for application
 * control api.
 *
 */
public class LgBaseApplicationControlModule extends BaseManagedApplicationControlModule {
  @Override
  protected void configure() {
    super.configure();

    // One shared adapter instance, injected into GalbeRiaApplicationManager and other consumers.
    bind(LgApplicationStateAdapter.class).in(Singleton.class);
    bind(ApplicationBlackListManager.class).to(DefaultApplicationBlackListManager.class).in(Singleton.class);
    bind(ApplicationManager.class).to(GalbeRiaApplicationManager.class).in(Singleton.class);
    bind(ApplicationWhitelistManager.class).to(BaseApplicationWhitelistManager.class).in(Singleton.class);
    // Adds entries keyed by script command name, so "install" and "uninstall" resolve to the MDM
    // command classes.
    getScriptCommandBinder().addBinding("install").to(MdmInstallCommand.class).in(Singleton.class);
    getScriptCommandBinder().addBinding("uninstall").to(MdmUninstallCommand.class).in(Singleton.class);
  }

  @Override
  void configureApplicationLockManager() {
    // The concrete class is bound as a singleton and the interface is linked to it, so injecting
    // either type yields the same instance.
    bind(LgApplicationLockManager.class).in(Singleton.class);
    bind(ApplicationLockManager.class).to(LgApplicationLockManager.class).in(Singleton.class);
  }

  @Override
  void configureApplicationStartStopManagers() {
    // The stop manager is created through ApplicationStopManagerProvider, while the start manager
    // is a direct class binding.
    bind(ApplicationStopManager.class).toProvider(ApplicationStopManagerProvider.class).in(Singleton.class);
    bind(ApplicationStartManager.class).to(DefaultApplicationStartManager.class).in(Singleton.class);
  }
}
