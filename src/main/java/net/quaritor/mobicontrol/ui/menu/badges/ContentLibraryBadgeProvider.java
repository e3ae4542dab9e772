/*
 * Supplies the menu badge count for the content library by returning
 * ContentManager.getNewItemCount() unchanged, without caching or adjusting the value.
 */
package net.quaritor.mobicontrol.ui.menu.badges;

import com.google.inject.Inject;

import app.content.ContentManager;

public class ContentLibraryBadgeProvider implements BadgeProvider {

    private final ContentManager storage;

    @Inject
    public ContentLibraryBadgeProvider(ContentManager storage) {
        this.storage = storage;
    }

    @Override
    public int getNewItemCount() {
        return storage.getNewItemCount();
    }
}
