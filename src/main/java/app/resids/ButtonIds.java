/*
 * Holds mutable static resource identifiers for a button's icon and label.
 */
package app.resids;

public final class ButtonIds {
    public static int buttonIconId = 2131099702;
    public static int buttonLabelId = 2131099703;

}
