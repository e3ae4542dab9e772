/*
 * Guice module that adds managed-device application control on top of the base module, after first
 * running the base configuration. It binds settings storage, installation info, uninstall blocking
 * and whitelist package-change handling as singletons, and registers script commands under their
 * command names. Two protected hooks let subclasses replace the bulk lock manager and agent
 * uninstall service bindings. The processor override binds the blacklist, whitelist and reporting
 * processors as singletons.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.command.ApplicationControlCommand;
import net.quaritor.mobicontrol.appcontrol.command.KillApplicationCommand;
import net.quaritor.mobicontrol.appcontrol.command.ManagedAppsListCommand;
import net.quaritor.mobicontrol.appcontrol.command.NeverBlockListCommand;
import net.quaritor.mobicontrol.appcontrol.command.ReadActivitiesCommand;
import net.quaritor.mobicontrol.appcontrol.command.WipeApplicationCommand;

public abstract class BaseManagedApplicationControlModule extends BaseApplicationControlModule {

    @Override
    protected void configure() {
        super.configure();

        bind(ApplicationControlSettingsStorage.class).in(Singleton.class);
        bind(ApplicationWhitelistSettingsStorage.class).in(Singleton.class);
        bind(ApplicationInstallationInfoService.class).in(Singleton.class);
        // These are hook calls rather than direct bindings, so a subclass can override them to
        // bind a different implementation or none.
        configureApplicationBulkLockManager();
        configureAgentUninstallService();
        bind(ApplicationUninstallBlockService.class).in(Singleton.class);
        bind(UninstallBlockedPreference.class).in(Singleton.class);
        bind(UninstallBlockedPermanentPreference.class).in(Singleton.class);
        bind(WhiteListPackageStateChangedListener.class).in(Singleton.class);

        // Each string is the name under which scripts reach the command. All of these commands are
        // singletons except never_block_list.
        getScriptCommandBinder().addBinding("__list_managed_apps").to(ManagedAppsListCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("appcontrol").to(ApplicationControlCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(WipeApplicationCommand.NAME).to(WipeApplicationCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("kill_application").to(KillApplicationCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("read_activities").to(ReadActivitiesCommand.class).in(Singleton.class);
        // This binding has no scope, so Guice creates a new NeverBlockListCommand each time one is
        // requested.
        getScriptCommandBinder().addBinding("never_block_list").to(NeverBlockListCommand.class);
    }

    protected void configureAgentUninstallService() {
        bind(AgentUninstallService.class).in(Singleton.class);
    }

    protected void configureApplicationBulkLockManager() {
        // By default bulk locking is bound to a no-op implementation; subclasses override this
        // method to supply another.
        bind(ApplicationBulkLockManager.class).to(NoopApplicationBulkLockManager.class).in(Singleton.class);
    }

    @Override
    protected void configureApplicationProcessors() {
        bind(ApplicationBlacklistProcessor.class).in(Singleton.class);
        bind(ApplicationWhitelistProcessor.class).in(Singleton.class);
        bind(ReportingAppControlProcessor.class).in(Singleton.class);
    }
}
