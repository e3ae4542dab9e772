/*
 * Binds DataCollectionController to DataCollectionControllerImpl as a singleton for the data
 * collection engine.
 */
package app.collection;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("data-collection-engine")
public class DataCollectionEngineBaseModule
        extends AbstractModule {

    @Override
    protected void configure() {
        bind(DataCollectionController.class).to(DataCollectionControllerImpl.class).in(Singleton.class);
    }
}
