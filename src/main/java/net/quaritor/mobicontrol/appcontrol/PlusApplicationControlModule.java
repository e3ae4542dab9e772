/*
 * Guice module for application control that builds on BaseManagedApplicationControlModule.
 * configure runs the base bindings, then binds the blacklist, application, control and whitelist
 * managers and the installation blocker. It also registers "install" and "uninstall" script
 * commands. Two overridden hooks choose a no-op lock manager and the start/stop managers. The
 * application manager binding sits in its own protected method so a subclass can replace it.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.command.MdmInstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.MdmUninstallCommand;

import app.modules.ModuleId;
import app.modules.ServiceMarker;

/**
 * This module binds the app control related components.
 */
@ServiceMarker
@ModuleId("app-control")
public class PlusApplicationControlModule extends BaseManagedApplicationControlModule {

    @Override
    protected void configure() {
        // The base module's bindings are kept, and this class only adds to them.
        super.configure();

        bind(ApplicationBlackListManager.class).to(DefaultApplicationBlackListManager.class).in(Singleton.class);

        // Kept as a separate overridable step so subclasses can bind another ApplicationManager
        // without repeating the rest of configure.
        configureApplicationManager();

        bind(ApplicationControlManager.class).to(PlusApplicationControlManager.class).in(javax.inject.Singleton.class);
        // An untargeted binding: the blocker class itself is scoped as a singleton, so one
        // subscriber instance handles package-installed messages.
        bind(PlusApplicationInstallationBlocker.class).in(javax.inject.Singleton.class);
        bind(ApplicationWhitelistManager.class).to(BaseApplicationWhitelistManager.class).in(javax.inject.Singleton.class);

        // Adds entries under the keys "install" and "uninstall" to the script command multibinder
        // supplied by the base module.
        getScriptCommandBinder().addBinding("install").to(MdmInstallCommand.class).in(javax.inject.Singleton.class);
        getScriptCommandBinder().addBinding("uninstall").to(MdmUninstallCommand.class).in(javax.inject.Singleton.class);
    }

    @Override
    protected void configureApplicationLockManager() {
        // Lock management is bound to NullApplicationLockManager in this module.
        bind(ApplicationLockManager.class).to(NullApplicationLockManager.class).in(javax.inject.Singleton.class);
    }

    protected void configureApplicationManager() {
        bind(ApplicationManager.class).to(PlusApplicationManager.class).in(javax.inject.Singleton.class);
    }

    /**
     * Binds the {@link ApplicationStopManager} provider and the {@link DefaultApplicationStartManager} as {@link ApplicationStartManager}.
     */
    @Override
    void configureApplicationStartStopManagers() {
        // Bound through a provider instead of a class, so how the stop manager is built is decided
        // in ApplicationStopManagerProvider.
        bind(ApplicationStopManager.class).toProvider(ApplicationStopManagerProvider.class).in(javax.inject.Singleton.class);
        bind(ApplicationStartManager.class).to(DefaultApplicationStartManager.class).in(javax.inject.Singleton.class);
    }
}
