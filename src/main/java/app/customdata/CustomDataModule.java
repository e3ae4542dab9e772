/*
 * Wires the custom data feature into dependency injection: the settings-backed source, the
 * snapshot item, the update broadcaster, a handler per scheme name, and the alert parser. The
 * manager binding sits in an overridable hook that configure calls after the other bindings.
 */
package app.customdata;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("custom-data")
public class CustomDataModule extends BaseBindingsModule {

    /**
     * Default manager binding; subclasses override this to choose another implementation.
     */
    protected void bindCustomDataProvider() {
        bind(CustomDataManager.class).to(CustomDataProvider.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        bind(CustomDataSnapshotItem.class).in(Singleton.class);
        bind(CustomDataSource.class).in(Singleton.class);
        bind(CustomDataUpdateBroadcaster.class).in(Singleton.class);

        // Keys here must match the scheme strings in stored URIs and in CustomDataItem's scheme
        // table.
        MapBinder<String, CustomDataSchemeHandler> schemeHandlerBinder =
                MapBinder.newMapBinder(binder(), String.class, CustomDataSchemeHandler.class);

        schemeHandlerBinder.addBinding("INI").to(IniDataSource.class).in(Singleton.class);
        schemeHandlerBinder.addBinding("XML").to(XmlDataSource.class).in(Singleton.class);
        schemeHandlerBinder.addBinding("JSON").to(JsonDataSource.class).in(Singleton.class);
        schemeHandlerBinder.addBinding("CONTENT").to(ContentProviderDataSource.class).in(Singleton.class);

        getSnapshotItemBinder().addBinding()
                .to(CustomDataSnapshotItem.class).in(Singleton.class);

        bindCustomDataProvider();

        getAlertEventParserBinder().addBinding().to(CustomDataAlertParser.class);
    }
}
