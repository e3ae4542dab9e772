/*
 * Guice module for the companion detector group under the same app-catalog id. After the base
 * bindings it makes AppCatalogDownloader a singleton and serves AppCatalogParser through a
 * singleton AppCatalogLoader.
 */
package app.catalog;

import com.google.inject.multibindings.MapBinder;

import javax.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.Vendor2;

@DetectorGroup(Vendor2.COMPANION)
@ModuleId("app-catalog")
public final class CompanionAppCatalogModule extends appcatalog.AppCatalogModule {
    @Override
    protected void configure() {
        super.configure();

        bind(AppCatalogParser.class).to(AppCatalogLoader.class).in(Singleton.class);
        bind(AppCatalogDownloader.class).in(Singleton.class);

        MapBinder<String, RestrictionParser> mapBinder = MapBinder.newMapBinder(binder(), String.class, RestrictionParser.class);
    }
}
