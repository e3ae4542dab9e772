/*
 * Declares two catalog sync operations, each taking a description string and returning entries or
 * throwing AppCatalogException.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import java.util.List;

import app.catalog.AppCatalogException;
import app.catalog.AppCatalogEntry;

public interface CatalogSyncManager {

    List<AppCatalogEntry> syncApplications(String description) throws AppCatalogException;

    List<AppCatalogEntry> syncApplicationsIfNeeded(String description) throws AppCatalogException;
}
