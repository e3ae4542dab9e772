/*
 * Holds the fixed icon resource id that notifyLoginError shows.
 */
package app.sso;

public final class AzureDrawableIds {

    public static int NOTIFICATION_ICON = 2131231010;
}
