/*
 * Feeds catalog JSON straight into the cache and returns the entries it stores.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import com.google.inject.Inject;

import java.util.List;

import app.catalog.AppCatalogEntry;
import app.catalog.AppCatalogException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppCatalogSyncManager implements CatalogSyncManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AppCatalogSyncManager.class);

    private final AppCatalogCache appCatalogCache;

    @Inject
    public AppCatalogSyncManager(final AppCatalogCache appCatalogCache) {
        this.appCatalogCache = appCatalogCache;
    }

    /**
     * Passes any AppCatalogException from the cache on to the caller; the debug log is the only
     * step before storing.
     */
    @Override
    public List<AppCatalogEntry> syncApplications(final String json) throws AppCatalogException {
        LOGGER.debug("start");
        return appCatalogCache.storeAppCatalogEntries(json);
    }

    /**
     * Always delegates to syncApplications, so each call stores the JSON again.
     */
    @Override
    public List<AppCatalogEntry> syncApplicationsIfNeeded(final String json) throws AppCatalogException {
        return syncApplications(json);
    }
}
