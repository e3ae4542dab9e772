package net.quaritor.mobicontrol.ui.menu.badges;

/**
 * The navigation drawer entries that carry a count of new items. Written from its callers
 * (UiJavaModule binds a badge provider for each, MainActivity filters the counts by them).
 */
public enum BadgedElement {
    APP_CATALOG,
    CONTENT_LIBRARY
}
