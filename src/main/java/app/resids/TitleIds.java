/*
 * Exposes one mutable static string resource identifier used as a title.
 */
package app.resids;

public final class TitleIds {
    public static int titleStringId = 2131886325;

}
