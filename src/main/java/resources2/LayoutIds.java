/*
 * Holds one mutable, public static layout resource id.
 */
package resources2;

public final class LayoutIds {
    public static int layoutId = 2130968901;
}
