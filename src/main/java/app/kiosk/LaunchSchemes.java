/*
 * Holds the URI scheme names that the kiosk launch code recognizes, all as lowercase string
 * constants. The private constructor means INSTANCE is the only object of the class.
 */
package app.kiosk;

public final class LaunchSchemes {

    /**
     * INSTANCE gives callers an object reference; the constants are static and need none.
     */
    public static final LaunchSchemes INSTANCE = new LaunchSchemes();

    public static final String MOVIE_SCHEME = "movie";
    public static final String DIAL_SCHEME = "dial";
    public static final String FILE_SCHEME = "file";
    public static final String INTENT_SCHEME = "intent";
    public static final String ACTION_SCHEME = "action";
    public static final String BROWSER_SCHEME = "browser";
    public static final String BROWSERS_SCHEME = "browsers";
    public static final String SCRIPT_SCHEME = "script";
    public static final String INTENT_ACTION_SCHEME = "intentaction";
    public static final String REFRESH_SCHEME = "refresh";
    public static final String SHARED_DEVICE_SCHEME = "shared-device";
    public static final String LOGIN_SCHEME = "login";
    public static final String LOGOUT_SCHEME = "logout";
    public static final String ADMIN_DIALOG_SCHEME = "admin-dialog";

    private LaunchSchemes() {
    }
}
