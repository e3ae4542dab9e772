package app.provisioning.navigation;

/**
 * Holder for R.drawable IDs
 */
public final class DrawableIds {
    public static int drawableId7f0800dc = 2131230940;
}
