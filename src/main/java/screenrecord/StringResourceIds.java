/*
 * Six integer string resource identifiers, stored in public static fields that are not final.
 */
package screenrecord;

public final class StringResourceIds {

     public static int STRING_ID_1 = 0x7f1103b2;

     public static int STRING_ID_2 = 0x7f110544;

     public static int STRING_ID_3 = 0x7f110545;

     public static int STRING_ID_4 = 0x7f110546;

     public static int STRING_ID_5 = 0x7f110547;

     public static int STRING_ID_6 = 0x7f110595;

}
