/*
 * String keys shared by the catalog UI for message bundle fields and UI-change events.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

final class CatalogConstants {
    private CatalogConstants() {
    }

    static final String MARKET_DETAILS_URL = "market://details?id=";

    static final String BUNDLE_APP_TITLE = "title";
    static final String BUNDLE_APP_USER_MESSAGE = "userMessage";
    static final String BUNDLE_APP_FILE_NAME = "fileName";
    static final String BUNDLE_APP_ID = "appId";
    static final String BUNDLE_APP_PROGRESS_VALUE = "value";
    static final String BUNDLE_APP_IS_INSTALLED = "isInstalled";
    static final String BUNDLE_CATALOG_TASK_STATE = "catalogTaskState";

    /**
     * Holds the same string as BUNDLE_APP_ID, so either constant reads the same field.
     */
    static final String APP_CAT_UI_CHANGED_KEY_APP_ID = "appId";
    static final String APP_CAT_UI_CHANGED_KEY_STATE = "state";
}
