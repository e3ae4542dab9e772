/*
 * Three integer view resource identifiers in public static fields.
 */
package screenrecord;

public final class ViewResourceIds {

    public static int VIEW_ID_1 = 0x7f0a02df;

    public static int VIEW_ID_2 = 0x7f0a02e0;

    public static int VIEW_ID_3 = 0x7f0a03fa;

}
