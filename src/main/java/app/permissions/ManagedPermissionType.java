/*
 * Maps Android permission names onto the permission kinds this code manages; each kind keeps the
 * short name that full names are matched against.
 */
package app.permissions;

public enum ManagedPermissionType {
    UNKNOWN("UNKNOWN"),
    APP_USAGE_STATS("PACKAGE_USAGE_STATS"),
    APP_DRAW_OVER("SYSTEM_ALERT_WINDOW"),
    APP_ACCESS_NOTIFICATION("BIND_NOTIFICATION_LISTENER_SERVICE"),
    APP_WRITE_SETTINGS("WRITE_SETTINGS"),
    APP_ACCESSIBILITY_SERVICE("BIND_ACCESSIBILITY_SERVICE"),
    APP_MANAGE_STORAGE("MANAGE_EXTERNAL_STORAGE"),
    REQUEST_INSTALL_PACKAGES("REQUEST_INSTALL_PACKAGES");

    private final String shortPermissionName;

    ManagedPermissionType(final String permission) {
        shortPermissionName = permission;
    }

    public static ManagedPermissionType fromPermissionName(final String permission) {
        for (ManagedPermissionType managedPermissionType : values()) {
            // This is a substring match in declaration order:
            // "android.permission.SYSTEM_ALERT_WINDOW" contains SYSTEM_ALERT_WINDOW, so
            // APP_DRAW_OVER is returned. UNKNOWN is skipped so that it serves only as the
            // fallback, and a null argument throws NullPointerException.
            if (permission.contains(managedPermissionType.shortPermissionName) && managedPermissionType != ManagedPermissionType.UNKNOWN) {
                return managedPermissionType;
            }
        }
        return UNKNOWN;
    }

}
