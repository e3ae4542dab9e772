/*
 * Integer identifiers for icon resources, held in public static fields that are not final.
 */
package screenrecord;

public final class IconResourceIds {

    public static int ICON_ID_1 = 0x7f08010e;

    public static int ICON_ID_2 = 0x7f08010f;

    public static int ICON_ID_3 = 0x7f080110;

    public static int ICON_ID_4 = 0x7f080111;

    public static int ICON_ID_5 = 0x7f080132;

}
