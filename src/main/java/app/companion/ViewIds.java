/*
 * Holds three mutable static integer identifiers for the header, list and item views.
 */
package app.companion;

public final class ViewIds
{
    public static int HEADER_VIEW = 2131362043;

    public static int LIST_VIEW = 2131362376;

    public static int ITEM_VIEW = 2131362552;
}
