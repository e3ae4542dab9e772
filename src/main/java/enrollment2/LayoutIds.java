/*
 * Static aliases for the core module's enrollment and policy layout resources, so screens in this
 * package can inflate them by short name.
 */
package enrollment2;

import net.quaritor.mobicontrol.core.R;

public final class LayoutIds {
    // @formatter:off
    public static int layoutActivity  = R.layout.activity_enrollment;
    public static int layoutDialog    = R.layout.dialog_policy;
    public static int layoutItem      = R.layout.item_enrollment;
    public static int layoutMain      = R.layout.main_enrollment;
    // @formatter:on
}
