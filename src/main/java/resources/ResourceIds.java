/*
 * Holds shared, mutable static values: two index fields and a two-entry id array.
 */
package resources;

public final class ResourceIds {

    public static int selectedIndex;

    public static int defaultIndex = 1;

    public static int[] themeIds = new int[] { 2130969047, 2130969366 };

}
