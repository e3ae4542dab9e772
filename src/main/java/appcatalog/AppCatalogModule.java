/*
 * Registers the Guice bindings for the app catalog: configure wires the fragment provider, the
 * AppCatalogSchedule apply command, the failed-installation services and then the agent
 * components, in that order. The fragment-provider and agent-component steps are protected, so a
 * subclass can swap in its own implementations while keeping the rest.
 */
package appcatalog;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

import app.snap.NoOpSnapManager;
import app.snap.SnapAppControl;

import app.catalog.AppCatalogUpdateTask;
import app.catalog.AppCatalogScheduleLauncher;
import app.catalog.FailedInstallationStatusScheduler;
import app.catalog.ScriptListener;

import app.installinfo.AppConfigSource;
import config.AppConfigStore;

import net.quaritor.mobicontrol.appcontrol.FailedInstallationStatusHandler;
import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogFragmentProvider;
import net.quaritor.mobicontrol.ui.appcatalog.GenericAppCatalogFragmentProvider;

@ModuleId("app-catalog")
public class AppCatalogModule extends BaseBindingsModule {

    private void bindApplyCommand() {
        // Singleton scope gives every injection point the same update task instance.
        bind(AppCatalogUpdateTask.class).in(Singleton.class);
        // Bind apply command
        getApplyCommandBinder().addBinding("AppCatalogSchedule").to(AppCatalogScheduleLauncher.class).in(Singleton.class);

    }

    private void bindAppCatalogServices() {
        // ScriptListener resolves through the scheduler's own singleton binding below, so both
        // types share one scheduler instance.
        bind(ScriptListener.class).to(FailedInstallationStatusScheduler.class);
        bind(FailedInstallationStatusScheduler.class).in(Singleton.class);
        bind(FailedInstallationStatusHandler.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        bindFragmentProvider();
        bindApplyCommand();
        bindAppCatalogServices();
        bindAgentComponents();
    }

    protected void bindFragmentProvider() {
        bind(AppCatalogFragmentProvider.class).to(GenericAppCatalogFragmentProvider.class);
    }

    // Overridable hook for agent-specific bindings
    protected void bindAgentComponents() {
        // Both bindings are singletons; an override that does not call super leaves these two
        // types to its own bindings.
        bind(SnapAppControl.class).to(NoOpSnapManager.class).in(Singleton.class);
        bind(AppConfigSource.class).to(AppConfigStore.class).in(Singleton.class);
    }
}
