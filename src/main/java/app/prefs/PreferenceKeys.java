package app.prefs;

import net.quaritor.mobicontrol.core.R;

/**
 * String resources that the device policy lock command logs, by the names its callers use.
 */
public final class PreferenceKeys {
    /** The event log's line for a lock that the administrator asked for. */
    public static final int LOCK_MESSAGE = R.string.str_eventlog_action_lock;

    private PreferenceKeys() {
    }
}
