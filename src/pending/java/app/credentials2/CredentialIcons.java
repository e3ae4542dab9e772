/*
 * Drawable resource ids for the password, passkey and share icons, held in public static non-final
 * fields.
 */
package app.credentials2;

public final class CredentialIcons {
    public static int PASSWORD_ICON = R.drawable.password_icon;
    public static int PASSKEY_ICON = R.drawable.passkey_icon;
    public static int SHARE_ICON = R.drawable.round_ios_share_24;
}
