/*
 * Exposes one mutable static layout identifier, assigned during class initialization.
 */
package app.resids;

public final class LayoutIds {

    public static int toolbarLayoutId;

    static {
        LayoutIds.toolbarLayoutId = 2130968713;
    }
}
