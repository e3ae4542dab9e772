package app.permissions;

/**
 * Holds the overlay permission name.
 */
public final class SystemAlertWindowConstants {

    /**
     * Full manifest name, as PermissionGrantService expects.
     */
    public static final String SYSTEM_ALERT_WINDOW = "android.permission.SYSTEM_ALERT_WINDOW";

    private SystemAlertWindowConstants() {
    }
}
