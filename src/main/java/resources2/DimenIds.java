/*
 * Holds one mutable, public static dimension resource id.
 */
package resources2;

public final class DimenIds {
    public static int dimenId = 2131165300;
}
