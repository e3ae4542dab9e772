package app.provisioning.navigation;

/**
 * Holder for R.anim IDs
 */
public final class AttrIds {
    public static int animId7f01002d = 2130772013;
    public static int animId7f01002e = 2130772014;
}
