package res;

import net.quaritor.mobicontrol.core.R;

/**
 * String resources of the vendor firmware update commands, by the names their callers use.
 */
public final class CoreStrings {
    /** The device's update service found no firmware update. */
    public static final int system_update_not_found = R.string.system_update_not_found;
    /** The device's update service could not download or install the firmware update. */
    public static final int system_update_failed = R.string.system_update_failed;

    private CoreStrings() {
    }
}
