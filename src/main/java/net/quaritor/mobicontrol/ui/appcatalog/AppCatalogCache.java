/*
 * Read and write access to catalog entries: lookup by app id, the full list, the stored JSON, and
 * replacing the entries from JSON.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import java.util.List;

import app.catalog.AppCatalogEntry;
import app.catalog.AppCatalogException;

public interface AppCatalogCache {
    AppCatalogEntry getEntryByAppId(String appId);

    List<AppCatalogEntry> getFullAppCatEntries();

    String getAppCatalogJson();

    List<AppCatalogEntry> storeAppCatalogEntries(String json) throws AppCatalogException;
}
