package net.quaritor.mobicontrol.ui.menu.badges;

/**
 * The count of new items shown on one drawer entry's badge. Written from its implementations
 * (AppCatalogBadgeProvider, ContentLibraryBadgeProvider).
 */
public interface BadgeProvider {

    int getNewItemCount();
}
