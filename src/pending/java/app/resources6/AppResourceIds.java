/*
 * Holds the kiosk password-expiry message and title string resource ids.
 */
package app.resources6;

public final class AppResourceIds {
    public static int messageResId = R.string.kiosk_password_expire_message;
    public static int titleResId = R.string.kiosk_password_expire_title;
}
