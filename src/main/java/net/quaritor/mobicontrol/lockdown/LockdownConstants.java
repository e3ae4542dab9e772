/*
 * Holds the message-bus strings used for lockdown: action names built from the package prefix, and
 * values sent alongside that prefix or alongside the autolaunch action.
 */
package net.quaritor.mobicontrol.lockdown;

public final class LockdownConstants {

    public static final String LOCKDOWN_PACKAGE = "net.quaritor.mobicontrol.lockdown";
    /**
     * Actions are built by appending a suffix, for example WEBVIEW_REFRESH_ACTION is
     * "net.quaritor.mobicontrol.lockdown.webview.refresh".
     */
    public static final String AUTOLAUNCH_ACTION = LOCKDOWN_PACKAGE + ".autolaunch";
    public static final String KIOSK_REFRESH_ACTION = LOCKDOWN_PACKAGE + ".kiosk.refresh";
    public static final String WEBVIEW_REFRESH_ACTION = LOCKDOWN_PACKAGE + ".webview.refresh";
    public static final String WEBVIEW_REFRESH_NOTIFICATION_ACTION = LOCKDOWN_PACKAGE + ".webview.refresh.notification.div";
    public static final String LOCK_TASK_ENTERING_ACTION = LOCKDOWN_PACKAGE + ".locktaskentering";
    public static final String CONFIGURATION_IN_PROGRESS_ACTION = LOCKDOWN_PACKAGE + ".configuration.in.progress";
    public static final String SNAP_KIOSK_REFRESH_ACTION = LOCKDOWN_PACKAGE + ".snap.kiosk.refresh";

    private LockdownConstants() { }

    /**
     * LockdownFeature sends START_RESTRICTION and STOP_RESTRICTION with LOCKDOWN_PACKAGE. It sends
     * LOCKDOWN_PROFILE_SWITCHED with AUTOLAUNCH_ACTION after a profile switch during an active
     * lockdown.
     */
    public static final class LockdownActionConstants {
        public static final String STOP_RESTRICTION = "stop_restriction";
        public static final String START_RESTRICTION = "start_restriction";
        public static final String LOCKDOWN_PROFILE_SWITCHED = "lockdown_profile_switched";

        private LockdownActionConstants() { }
    }
}
