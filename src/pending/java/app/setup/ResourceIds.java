/*
 * Exposes four Android string resource ids from R.string as static int fields.
 */
package app.setup;

public final class ResourceIds {
    public static int RESOURCE_ID_1 = R.string.exempt_from_doze_title;
    public static int RESOURCE_ID_2 = R.string.settings_dialog_ok_button_label;
    public static int RESOURCE_ID_3 = R.string.fine_location_title;
    public static int RESOURCE_ID_4 = R.string.read_phone_state_title;
}
