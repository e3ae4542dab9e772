/*
 * Holds three view identifiers as public mutable static ints.
 */
package app.resources3;

public final class ViewResources {

    public static int viewId1 = 2131362203;
    public static int viewId2 = 2131362640;
    public static int viewId3 = 2131362822;
}
