/*
 * Extends the catalog cache with catalog download, per-type app counts, state flows, and per-entry
 * download and install.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import java.io.IOException;

import app.catalog.AppCatalogEntry;

import kotlinx.coroutines.flow.Flow;

public interface CatalogProcessor extends AppCatalogCache {
    void downloadApplicationCatalog(OnDownloadCompleteListener onDownloadCompleteListener);

    Flow<Boolean> getAppCatalogRefreshedStateFlow();

    Flow<String> getDownloadStateFlow();

    int getMarketAppCount();

    int getEnterpriseAppCount();

    int getSnapAppCount();

    /**
     * AppCatalogStateChangeListener checks this before calling beginDownloadAndInstall, so it does
     * not start a second install.
     */
    boolean isInstallationInProgress(AppCatalogEntry entry);

    void beginDownloadAndInstall(AppCatalogEntry entry) throws IOException;
}
