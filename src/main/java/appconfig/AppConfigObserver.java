/*
 * Callbacks that receive a catalog entry whose app configuration is to be applied, reset, updated
 * or removed.
 */
package appconfig;

import app.catalog.AppCatalogEntry;

public interface AppConfigObserver {
    void apply(AppCatalogEntry entry);

    void reset(AppCatalogEntry entry);

    void update(AppCatalogEntry entry);

    void remove(AppCatalogEntry entry);
}
