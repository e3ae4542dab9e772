/*
 * Holds one mutable static integer identifier for the main layout.
 */
package app.companion;

public final class LayoutIds
{
    public static int LAYOUT_MAIN = 2131558452;
}
