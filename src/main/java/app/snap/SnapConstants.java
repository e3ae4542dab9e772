/*
 * Shared Snap identifiers: the agent package name and the minimum version that SnapLockdownManager
 * checks, the bundle keys for install and enrollment status, and the lockdown service action used
 * at boot. The private constructor prevents instances.
 */
package app.snap;

public final class SnapConstants {
    public static final String SNAP_PACKAGE_NAME = "net.quaritor.snap";
    /**
     * Compared part by part after splitting on dots, so "2026.0" or "2026" also satisfies it.
     */
    public static final String REQUIRED_SNAP_VERSION = "2026.0.0";
    public static final String INSTALL_SUCCESS_KEY = "IsInstallSuccess";
    public static final String ENROLLED_KEY = "isEnrolled";
    public static final String ENROLLMENT_MESSAGE_KEY = "enrollmentMessage";


    public static final String PACKAGE_KEY = "package";
    public static final String LOCKDOWN_SERVICE_ACTION = "net.quaritor.snap.MCLockdownService";
    public static final String HOME_SCREEN_ID_KEY = "homeScreenId";
    public static final String LAUNCH_LOCKDOWN_ACTION_URI = "action://net.quaritor.mobicontrol.LAUNCH_SNAP_LOCKDOWN";


    private SnapConstants() {
    }
}
