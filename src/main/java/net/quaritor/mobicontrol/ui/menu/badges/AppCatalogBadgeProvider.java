/*
 * Supplies the menu badge count for the app catalog by returning
 * AppCatalogSettings.getNewItemCount() unchanged, without caching or adjusting the value.
 */
package net.quaritor.mobicontrol.ui.menu.badges;

import com.google.inject.Inject;

import app.catalog.AppCatalogSettings;

public class AppCatalogBadgeProvider implements BadgeProvider {

    private final AppCatalogSettings storage;

    @Inject
    public AppCatalogBadgeProvider(AppCatalogSettings storage) {
        this.storage = storage;
    }

    @Override
    public int getNewItemCount() {
        return storage.getNewItemCount();
    }
}
