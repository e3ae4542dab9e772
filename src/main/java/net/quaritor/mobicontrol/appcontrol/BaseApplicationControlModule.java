/*
 * Guice module base that binds the shared application-control and app-catalog services, most of
 * them as singletons, and registers the "identify_activity" script command. configure makes the
 * common bindings first. It then calls the abstract hooks for start/stop managers, the lock
 * manager and processors, and finally the overridable catalog processor and sync manager hooks.
 * Subclasses provide the platform-specific bindings through those hooks and can replace the
 * catalog bindings by overriding the protected methods.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.command.CommandManager;
import net.quaritor.mobicontrol.appcontrol.command.IdentifyActivityCommand;
import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogCache;
import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogStateChangeListener;
import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogSyncManager;
import net.quaritor.mobicontrol.ui.appcatalog.ApplicationCatalogAgentWipeListener;
import net.quaritor.mobicontrol.ui.appcatalog.CatalogProcessor;
import net.quaritor.mobicontrol.ui.appcatalog.CatalogProcessorHelper;
import net.quaritor.mobicontrol.ui.appcatalog.CatalogSyncManager;
import net.quaritor.mobicontrol.ui.appcatalog.DefaultCatalogProcessor;

import app.download2.ResourceManagerProcessor;

import app.modules.ActionLaunchModule;

public abstract class BaseApplicationControlModule extends ActionLaunchModule {

    @Override
    protected void configure() {
        // The interface is linked to the concrete class, and the class is scoped as a singleton on
        // the next line. Both keys therefore resolve to one instance.
        bind(NeverBlockListManager.class).to(BaseNeverBlockListManager.class);
        bind(BaseNeverBlockListManager.class).in(Singleton.class);

        bind(ResourceManagerProcessor.class).in(Singleton.class);
        bind(CatalogProcessorHelper.class).in(Singleton.class);
        bind(AppCatalogStateChangeListener.class).in(Singleton.class);
        bind(ApplicationCatalogAgentWipeListener.class).in(Singleton.class);
        bind(ApplicationService.class).in(Singleton.class);
        bind(ApplicationInstallationService.class)
                .to(DefaultApplicationInstallationService.class).in(Singleton.class);
        bind(CommandManager.class).in(Singleton.class);
        // Adds the command to the script command multibinder under the key "identify_activity", as
        // a singleton.
        getScriptCommandBinder().addBinding("identify_activity").to(IdentifyActivityCommand.class).in(Singleton.class);
        configureApplicationStartStopManagers();
        configureApplicationLockManager();
        configureApplicationProcessors();
        configureCatalogProcessor();
        configureCatalogSyncManager();
    }

    protected void configureCatalogProcessor() {
        bind(DefaultCatalogProcessor.class).in(Singleton.class);
        // DefaultCatalogProcessor is bound once as a singleton, and both interfaces link to it.
        // AppCatalogCache and CatalogProcessor therefore get the same object.
        bind(AppCatalogCache.class).to(DefaultCatalogProcessor.class).in(Singleton.class);
        bind(CatalogProcessor.class).to(DefaultCatalogProcessor.class).in(Singleton.class);
    }

    protected void configureCatalogSyncManager() {
        bind(CatalogSyncManager.class).to(AppCatalogSyncManager.class).in(Singleton.class);
    }

    /**
     * These hooks are package-private, so only subclasses in this package can implement them.
     */
    abstract void configureApplicationProcessors();

    abstract void configureApplicationLockManager();

    abstract void configureApplicationStartStopManagers();
}
