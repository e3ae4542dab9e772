/*
 * Two integer layout resource identifiers in public static fields.
 */
package screenrecord;

public final class LayoutResourceIds {

    public static int LAYOUT_ID_1 =  0x7f0d002a;
    public static int LAYOUT_ID_2 = 0x7f0d002b;

}
