/*
 * Static aliases for drawable resource ids used by the enrollment screens; most point at core
 * module resources, while two hold fixed numeric values.
 */
package enrollment2;

import net.quaritor.mobicontrol.core.R;

public final class DrawableIds {
    // @formatter:off
    public static int drawableAlert   = R.drawable.ic_alert;
    public static int drawableBanner  = R.drawable.ic_banner;
    public static int drawableCheck   = R.drawable.ic_check;
    public static int drawableIcon    = 2131230985;
    public static int drawableLogo    = 2131231035;
    public static int drawableSpinner = R.drawable.ic_spinner;
    // @formatter:on
}
