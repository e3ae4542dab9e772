/*
 * Guice base module for data collection. It binds the repositories, stores, parser, settings and
 * dispatcher as singletons, routes CollectionTaskFactory to CollectorFactoryImpl, and registers
 * the script command that reloads schedules. It also creates the Integer-to-CollectorBase map
 * binder that subclasses fill with their collectors.
 */
package app.collection;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.modules.BaseBindingsModule;
import app.telemetry.CollectorDispatcher;
import app.telemetry.DataCollectionStringCollector;

/**
 * Base module binding the data collection components and collectors.
 */
public abstract class DataCollectionBaseModule extends BaseBindingsModule {

    /**
     * Subclasses override this, call super to get the binder, and add one entry per collector type
     * id.
     */
    protected MapBinder<Integer, CollectorBase> bindCollectors() {
        bind(DataCollectionStringCollector.class);

        MapBinder<Integer, CollectorBase> mapBinder = MapBinder.newMapBinder(binder(),
                Integer.class, CollectorBase.class);

        return mapBinder;
    }

    @Override
    protected void configure() {
        bind(CollectionRepository.class).in(Singleton.class);

        bind(ScheduleSettingsStore.class).in(Singleton.class);

        bind(ContentProviderCollectorStore.class).in(Singleton.class);

        bind(ScheduleParser.class).in(Singleton.class);

        bind(LocateSettings.class).in(Singleton.class);
        bind(LocateSettingsReceiver.class).in(Singleton.class);

        bind(CollectorDispatcher.class).in(Singleton.class);
        // The interface links to the implementation, and the implementation is scoped as a
        // singleton, so every CollectionTaskFactory injection shares one factory.
        bind(CollectionTaskFactory.class).to(CollectorFactoryImpl.class);
        bind(CollectorFactoryImpl.class).in(Singleton.class);

        // Maps the script command name to ReloadSchedulesCommand, which restarts the controller's
        // schedules.
        getScriptCommandBinder().addBinding(ReloadSchedulesCommand.RELOAD_COMMAND)
                .to(ReloadSchedulesCommand.class).in(Singleton.class);
        bindCollectors();
    }
}
