/*
 * Shared string constants: recents activity component names, and several flag and key names used
 * by lockdown features.
 */
package lockdown;

/**
 * Lockdown constants.
 */
public final class LockdownConstants2 {
    /**
     * Component names use the package/class form. A class starting with a dot is relative to the
     * package, while the last two entries name classes outside their package and so spell them in
     * full.
     */
    public static final String RECENTS_ACTIVITY_RECENT = "com.android.systemui/.recent.RecentsActivity";
    public static final String RECENTS_ACTIVITY_RECENTS = "com.android.systemui/.recents.RecentsActivity";
    public static final String RECENT_APP_FX_ACTIVITY = "com.android.systemui/.recent.RecentAppFxActivity";
    public static final String NEXUS_LAUNCHER_RECENTS_ACTIVITY = "com.google.android.apps.nexuslauncher/com.android.quickstep.RecentsActivity";
    public static final String SAMSUNG_LAUNCHER_RECENTS_ACTIVITY = "com.sec.android.app.launcher/com.android.launcher3.quickstep.RecentsActivity";

    public static final String SHOW_FLOATING_BUTTON = "show_floating_button";

    public static final String ANALYTICS_DATA = "AnalyticsData";
    public static final String PROFILE_ID = "ProfileId";
    public static final String REFRESH_LOCKDOWN = "RefreshLockdown";
    public static final String HIDE_FLOATING_BUTTON = "hide_floating_button";
    public static final String SPEED_PROFILE = "speed_profile";
    public static final String GENERAL_PROFILE = "general_profile";
    public static final String SCRIPT_NAME = "ScriptName";


    private LockdownConstants2() {
    }
}
