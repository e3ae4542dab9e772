package app.catalog;

import java.util.List;

/**
 * AppCatalog service for refreshing and getting AppCatalogEntry objects.<br><br>
 */
public interface AppCatalogService {

    /**
     * Gets all AppCatalog items.
     */
    List<AppCatalogEntry> getApps();

    /**
     * Refreshes AppCatalog items.
     */
    void refresh(String version) throws AppCatalogException;

    boolean isEnabled();

}
