/*
 * Adds generic application-control bindings on top of BaseApplicationControlModule's
 * configuration: shared managers, script commands keyed by name, and an uninstall pending-action
 * worker. It also overrides three package-private hooks of the base class. These select a null
 * lock manager, a no-op stop manager with the default start manager, and the generic
 * program-control processor.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.command.GenericApplicationControlCommand;
import net.quaritor.mobicontrol.appcontrol.command.GenericUninstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.InstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.ReadActivitiesCommand;
import net.quaritor.mobicontrol.appcontrol.command.WipeApplicationCommand;
import net.quaritor.mobicontrol.appcontrol.command.WipeApplicationUnsupportedCommand;

import app.pending.PendingActionType;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("app-control")
public class GenericApplicationControlModule extends BaseApplicationControlModule {

    @Override
    protected void configure() {
        // The base configuration runs first and the bindings below add to it. Guice rejects a
        // second binding for the same key, so none of these may also be bound by the base
        // configure.
        super.configure();

        bind(ApplicationManager.class).to(GenericApplicationManager.class).in(Singleton.class);
        bind(ApplicationControlManager.class).to(GenericApplicationControlManager.class).in(Singleton.class);
        // Binds the concrete service class itself, with no interface, as one shared instance.
        bind(ApplicationInstallationInfoService.class).in(Singleton.class);
        bind(ApplicationBlackListManager.class).to(DefaultApplicationBlackListManager.class).in(Singleton.class);

        // Each script command name maps to its handler class; one shared instance serves every
        // invocation of that name.
        getScriptCommandBinder().addBinding("install").to(InstallCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("uninstall").to(GenericUninstallCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("appcontrol").to(GenericApplicationControlCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("read_activities").to(ReadActivitiesCommand.class).in(Singleton.class);
        // The wipe command name is registered, but it resolves to the handler for unsupported
        // wipes.
        getScriptCommandBinder().addBinding(WipeApplicationCommand.NAME).to(WipeApplicationUnsupportedCommand.class).in(Singleton.class);

        // Uninstall pending actions are handled by UninstallPendingActionFragment, left unscoped
        // here.
        getPendingActionWorkerBinder().addBinding(PendingActionType.APPLICATION_UNINSTALL).to(UninstallPendingActionFragment.class);
    }

    @Override
    /* package */ void configureApplicationLockManager() {
        // No vendor lock support on the generic path, so the null manager is bound.
        bind(ApplicationLockManager.class).to(NullApplicationLockManager.class).in(Singleton.class);
    }

    @Override
    /* package */ void configureApplicationStartStopManagers() {
        // Stopping applications is a no-op here, while starting uses the default manager.
        bind(ApplicationStopManager.class).to(NoopApplicationStopManager.class).in(Singleton.class);
        bind(ApplicationStartManager.class).to(DefaultApplicationStartManager.class).in(Singleton.class);
    }

    @Override
    /* package */ void configureApplicationProcessors() {
        // Binds the processor class itself as a singleton so all its users share one instance.
        bind(GenericProgramControlProcessor.class).in(Singleton.class);
    }

}
