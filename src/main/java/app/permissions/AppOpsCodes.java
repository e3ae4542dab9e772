/*
 * Integer AppOps operation codes that the permission handlers pass to AppOpsPermissionHelper.
 */
package app.permissions;

/**
 * Constant codes of AppOps operations.
 */
public final class AppOpsCodes {

    private AppOpsCodes() {
        // Throwing here also stops creation through reflection, not only from outside code.
        throw new AssertionError("Suppress default constructor for noninstantiability");
    }

    public static final int WRITE_SETTINGS_OP = 23;
    public static final int DRAW_OVER_OP = 24;
    public static final int USAGE_STATS_OP = 43;

    public static final int MANAGE_STORAGE_OP = 92;

    public static final int REQUEST_INSTALL_OP = 66;
}
