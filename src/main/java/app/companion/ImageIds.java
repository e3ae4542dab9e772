/*
 * Holds one mutable static integer identifier for the icon image.
 */
package app.companion;

public final class ImageIds
{
    public static int ICON = 2131230979;
}
