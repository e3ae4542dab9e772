/*
 * Holds string constants used as names and keys for setup activities, special access permissions,
 * whitelists and extras. Nothing here reads them, so each value must stay identical to the string
 * used wherever it is looked up.
 */
package app.setup;

public final class PermissionKeys {

    private PermissionKeys() {
    }

    public final static String SPLASH_ACTIVITY_NAME = "named-splash-activity";
    public final static String MAIN_ACTIVITY_NAME = "named-main-activity";
    public final static String SCREEN_UNLOCK_ACTIVITY_NAME = "named-screen_unlock-activity";
    /**
     * Keys for special access grants, written in lower case with underscores.
     */
    public final static String DRAW_OVER = "draw_over";
    public final static String ACCESS_NOTIFICATION = "access_notification";
    public final static String USAGE_STATS = "usage_stats";
    public final static String WRITE_SETTINGS = "write_settings";
    public final static String EXTRA_ACTIVE_TETHER = "extraActiveTether";
    public final static String STATUS_BAR_NOTIFICATION_LISTENER_SERVICE_COMPONENT_NAME =
            "STATUS_BAR_NOTIFICATION_LISTENER_SERVICE_COMPONENT_NAME";
    public final static String ACCESSIBILITY_SERVICE = "accessibility_service";
    public final static String MANAGE_EXTERNAL_STORAGE = "manage_external_storage";
    /**
     * These values contain spaces, and they must be matched exactly, spaces included.
     */
    public final static String DEFAULT_WHITELISTED_APPS = "default whitelisted apps";
    public final static String DEFAULT_WHITELISTED_SYSTEM_APPS = "default whitelisted system apps";
    public final static String NON_ESSENTIAL_PERMISSIONS = "non essential permissions";
    public final static String CONSENT_REQUIRING_PERMISSIONS = "consent_requiring_permissions";
    public final static String REQUEST_INSTALL_PACKAGES = "request_install_packages";
}
