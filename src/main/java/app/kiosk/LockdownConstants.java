/*
 * Holds string keys and values shared by lockdown code. These are an orientation change action
 * with its three orientation values, an admin mode toggle action, a launch source extra with its
 * value, and the auto launch setting keys together with four launch action names.
 */
package app.kiosk;

public final class LockdownConstants {

    public static final String orientationChangeAction = "change.lockdown.orientation";
    public static final String orientationUnspecified = "unspecified";
    public static final String orientationPortrait = "portrait";
    public static final String orientationLandscape = "landscape";
    public static final String adminModeToggleAction = "lockdown.toggle.admin_mode";
    public static final String launchFromExtra = "LAUNCH_FROM";
    public static final String kioskSource = "SOTI_KIOSK";
    /**
     * Auto launch related settings
     */
    public static final String autoLaunchUriKey = "auto_launch_uri";
    public static final String enableAutoLaunchKey = "enable_auto_launch";
    public static final String performAutoLaunchKey = "perform_auto_launch";
    public static final String launchAction = "launch";
    public static final String launchAlwaysAction = "launchalways";
    public static final String launchWithRecentsAction = "launchwithrecents";
    public static final String launchAlwaysWithRecentsAction = "launchalwayswithrecents";

    /**
     * The private constructor keeps this holder from being instantiated.
     */
    private LockdownConstants() {
    }
}
