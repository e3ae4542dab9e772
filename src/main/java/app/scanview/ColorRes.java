package app.scanview;

import net.quaritor.mobicontrol.core.R;

/**
 * The MobiScan kickoff screen's colours (written: the holder name the first commit's screen reads).
 */
public final class ColorRes {
    public static int negativeButton = R.color.secondary_grey_text_color;

    private ColorRes() {
    }
}
