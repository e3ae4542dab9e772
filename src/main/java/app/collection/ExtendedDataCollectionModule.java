/*
 * Adds the ContentProvider-based CollectionManager on top of the base data collection bindings. It
 * also gives subclasses a bindCollectors hook through which they add their own collectors.
 */
package app.collection;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

public abstract class ExtendedDataCollectionModule extends DataCollectionBaseModule {

    @Override
    protected MapBinder<Integer, CollectorBase> bindCollectors() {
        MapBinder<Integer, CollectorBase> mapBinder = super.bindCollectors();

        return mapBinder;
    }


    @Override
    protected void configure() {
        // CollectionManager is served by ContentProviderDataCollector as a singleton.
        bind(CollectionManager.class).to(ContentProviderDataCollector.class).in(Singleton.class);

        super.configure();
    }
}
