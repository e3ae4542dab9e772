/*
 * Static aliases for the core module's color resources, so code in this package can use short
 * names.
 */
package enrollment2;

import net.quaritor.mobicontrol.core.R;

public final class ColorIds {
    // @formatter:off
    public static int colorAccent			= R.color.colorAccent;
    public static int colorPrimary		= R.color.colorPrimary;
    public static int colorBackground		= R.color.colorBackground;
    // @formatter:on
}
