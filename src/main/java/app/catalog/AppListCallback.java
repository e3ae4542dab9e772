/*
 * Callback that receives loaded catalog entries and a filtered list of them.
 */
package app.catalog;

import java.util.List;

public interface AppListCallback {

    void onAppsLoaded(List<AppCatalogEntry> apps);

    boolean onAppsFiltered(List<AppCatalogEntry> appCatEntries);

}
