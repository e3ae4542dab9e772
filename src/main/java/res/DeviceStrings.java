package res;

import net.quaritor.mobicontrol.core.R;

/**
 * String resources of the work profile's lock, by the names their callers use.
 */
public final class DeviceStrings {
    /** The event log's line for a lock that the administrator asked for. */
    public static final int lockedMessage = R.string.str_eventlog_action_lock;

    private DeviceStrings() {
    }
}
