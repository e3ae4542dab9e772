package app.provisioning.navigation;

/**
 * Holder for R.color IDs
 */
public final class ColorIds {
    public static int colorId7f060093 = 2131099795;
}
