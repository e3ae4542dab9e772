package app.resources;

import net.quaritor.mobicontrol.core.R;

/**
 * String resources of the Zebra MX configuration and system update commands, by the names their
 * callers use (%1$s: the file the command was given).
 */
public final class ZebraStrings {
    public static final int mxconfig_io_failed = R.string.mxconfig_io_failed;
    public static final int mxconfig_service_failed = R.string.mxconfig_service_failed;
    public static final int mxconfig_process_failed = R.string.mxconfig_process_failed;
    public static final int system_update_service_failed = R.string.system_update_service_failed;
    public static final int system_update_process_failed = R.string.system_update_process_failed;

    private ZebraStrings() {
    }
}
