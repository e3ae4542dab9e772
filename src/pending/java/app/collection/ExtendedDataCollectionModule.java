package app.collection;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.telemetry.CallLogCollector;
import app.telemetry.ForegroundAppCollector;
import app.telemetry.OsVersionCollector;
import app.telemetry.SettingStringCollector;

public abstract class ExtendedDataCollectionModule extends DataCollectionBaseModule {

    @Override
    protected MapBinder<Integer, CollectorBase> bindCollectors() {
        MapBinder<Integer, CollectorBase> mapBinder = super.bindCollectors();
        mapBinder.addBinding(-9).to(SettingStringCollector.class);
        mapBinder.addBinding(-19).to(CallLogCollector.class);
        mapBinder.addBinding(-20).to(OsVersionCollector.class);

        mapBinder.addBinding(-28).to(ForegroundAppCollector.class);

        return mapBinder;
    }


    @Override
    protected void configure() {
        // Adds the CollectionManager binding on top of the base bindings. The order within
        // configure does not change how Guice resolves bindings.
        bind(CollectionManager.class).to(ContentProviderDataCollector.class).in(Singleton.class);

        super.configure();
    }
}
