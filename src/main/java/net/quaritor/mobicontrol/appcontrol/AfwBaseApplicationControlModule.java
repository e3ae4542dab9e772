/*
 * Abstract Guice module that holds the shared Android-for-Work application control wiring. It
 * covers the control, lock, never-block and uninstall-block managers, the app catalog and resource
 * processors, the whitelist and blacklist managers, the named script commands and the uninstall
 * pending-action worker. configure binds the fixed pieces itself and then calls protected hooks. A
 * subclass changes one binding by overriding its hook and must implement the catalog agent wipe
 * listener hook. Most bindings are singletons.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.command.ApplicationControlCommand;
import net.quaritor.mobicontrol.appcontrol.command.CommandManager;
import net.quaritor.mobicontrol.appcontrol.command.GenericUninstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.IdentifyActivityCommand;
import net.quaritor.mobicontrol.appcontrol.command.InstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.KillApplicationCommand;
import net.quaritor.mobicontrol.appcontrol.command.ReadActivitiesCommand;
import net.quaritor.mobicontrol.appcontrol.command.WipeApplicationCommand;
import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogCache;
import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogStateChangeListener;
import net.quaritor.mobicontrol.ui.appcatalog.CatalogProcessor;

import app.catalog.AppCatalogProcessor;
import app.catalog.AppCatalogStore;
import app.catalog.AppListCallback;
import app.catalog.AppCatalogService;
import app.catalog.ScriptExecutionManager;
import app.catalog.PackageEventReceiver;
import app.catalog.AppCatalogScriptExecutionDao;

import app.pending.PendingActionType;

import app.modules.ActionLaunchModule;

import app.download2.ResourceManagerProcessor;

public abstract class AfwBaseApplicationControlModule extends ActionLaunchModule {
    /**
     * Private, so subclasses cannot change these bindings. The uninstall blocker bound here is the
     * one AfwAppUninstallBlockManager receives through injection.
     */
    private void bindApplicationManagers() {
        bind(AfwAppUninstallBlockManager.class).in(Singleton.class);
        bind(ApplicationInstallationInfoService.class).in(Singleton.class);
        bind(ApplicationUninstallationBlocker.class).to(AfwApplicationUninstallationBlocker.class).in(Singleton.class);
    }

    /**
     * Each concrete subclass supplies this binding; bindCatalogAndResources invokes it during
     * configure.
     */
    protected abstract void bindApplicationCatalogAgentWipeListener();

    private void bindCatalogAndResources() {
        bindApplicationCatalogAgentWipeListener();
        bindApplicationRunControlProcessor();

        bind(ApplicationInstallationService.class).to(DefaultApplicationInstallationService.class).in(Singleton.class);
        bind(ApplicationService.class).in(Singleton.class);
        bind(AppCatalogProcessor.class).in(Singleton.class);
        // AppCatalogCache, CatalogProcessor and AppListCallback all link to the
        // AppCatalogProcessor singleton bound just above, so all three interfaces share one
        // processor instance.
        bind(AppCatalogCache.class).to(AppCatalogProcessor.class).in(Singleton.class);
        bind(CatalogProcessor.class).to(AppCatalogProcessor.class).in(Singleton.class);
        bind(AppListCallback.class).to(AppCatalogProcessor.class).in(Singleton.class);
        // Catalog service lookups resolve to the catalog store.
        bind(AppCatalogService.class).to(AppCatalogStore.class).in(Singleton.class);
        bind(AppCatalogStateChangeListener.class).in(Singleton.class);
        bind(ResourceManagerProcessor.class).in(Singleton.class);
    }

    protected void bindApplicationControlCommand() {
        getScriptCommandBinder().addBinding("appcontrol").to(ApplicationControlCommand.class).in(Singleton.class);
    }

    protected void bindApplicationRunControlProcessor() {
        bind(ApplicationBlackListManager.class).to(DefaultApplicationBlackListManager.class).in(Singleton.class);
        // The whitelist manager resolves to the AFW variant, which adds the Google Play defaults
        // and the package-install forwarding.
        bind(ApplicationWhitelistManager.class).to(AfwApplicationWhitelistManager.class).in(Singleton.class);
        bind(ReportingAppControlProcessor.class).in(Singleton.class);
        bind(ApplicationWhitelistProcessor.class).in(Singleton.class);
    }

    protected void bindApplicationStartManager() {
        bind(ApplicationStartManager.class).to(DefaultApplicationStartManager.class).in(Singleton.class);
    }

    protected void bindCommands() {
        bindInstallCommand();
        bindUninstallCommand();
        getScriptCommandBinder().addBinding("enable_system_app").to(AfwEnableSystemAppCommand.class).in(Singleton.class);
        // The only command here without singleton scope, so each injection through the command
        // binder builds a new instance.
        getScriptCommandBinder().addBinding("afw_prevent_uninstall").to(AfwPreventUninstallCommand.class);
        getScriptCommandBinder().addBinding("identify_activity").to(IdentifyActivityCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("read_activities").to(ReadActivitiesCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("kill_application").to(KillApplicationCommand.class).in(Singleton.class);
        bindWipeApplicationCommand();
        bindApplicationControlCommand();
    }

    protected void bindInstallCommand() {
        getScriptCommandBinder().addBinding("install").to(InstallCommand.class).in(Singleton.class);
    }

    protected void bindUninstallCommand() {
        getScriptCommandBinder().addBinding("uninstall").to(GenericUninstallCommand.class).in(Singleton.class);
    }

    protected void bindWipeApplicationCommand() {
        // The key comes from the command class's own NAME constant rather than a literal, as the
        // other keys are.
        getScriptCommandBinder().addBinding(WipeApplicationCommand.NAME).to(WipeApplicationCommand.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        bind(ApplicationControlManager.class).to(AfwCertifiedApplicationControlManager.class).in(Singleton.class);
        bind(AfwApplicationInstallationBlocker.class).in(Singleton.class);
        bind(ApplicationLockManager.class).to(AfwApplicationLockManager.class).in(Singleton.class);
        // This interface binding is unscoped, but it targets BaseNeverBlockListManager, which the
        // next line makes a singleton. Every injection therefore shares one instance.
        bind(NeverBlockListManager.class).to(BaseNeverBlockListManager.class);
        bind(BaseNeverBlockListManager.class).in(Singleton.class);
        bind(ScriptExecutionManager.class).in(Singleton.class);
        bind(PackageEventReceiver.class).in(Singleton.class);
        bind(AppCatalogScriptExecutionDao.class).in(Singleton.class);

        // Goes through an overridable hook so a subclass can pick another start manager without
        // touching the rest of configure.
        bindApplicationStartManager();
        bindApplicationManagers();
        bindCatalogAndResources();
        bind(CommandManager.class).in(Singleton.class);
        bindCommands();

        // Registers the uninstall pending-action worker under its action type in the
        // pending-action map binder; this binding has no singleton scope.
        getPendingActionWorkerBinder().addBinding(PendingActionType.APPLICATION_UNINSTALL).to(UninstallPendingActionFragment.class);
    }
}
