/*
 * Abstract Guice module for the bindings shared by the time sync variants. Subclasses choose the
 * TimeSyncManager implementation in configureFeatures, which runs first. The services are
 * singletons, and the apply command joins the command map under its name.
 */
package app.timesync;

import javax.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.feature.Feature;

abstract class TimeSyncGuiceModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        configureFeatures();
        bind(TimeSyncService.class).in(Singleton.class);
        bind(TimeSyncTaskProvider.class).in(Singleton.class);
        // Resolves to the same singleton TimeSyncApplier bound on the next line, so command and
        // service share one instance.
        bind(Feature.class).annotatedWith(SettingFeature.class).to(TimeSyncApplier.class);
        bind(TimeSyncApplier.class).in(Singleton.class);
        bind(TimeSyncConfig.class).in(Singleton.class);
        bind(NtpClient.class).in(Singleton.class);
        bind(CachedTimeRestorer.class).in(Singleton.class);
        getApplyCommandBinder().addBinding(TimeSyncApplyCommand.COMMAND_NAME).to(TimeSyncApplyCommand.class).in(
                Singleton.class);
    }

    protected abstract void configureFeatures();
}
