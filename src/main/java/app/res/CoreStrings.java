package app.res;

import net.quaritor.mobicontrol.core.R;

/**
 * String resources of the system update commands, by the names their callers use.
 */
public final class CoreStrings {
    /** The update file that a system update command was given is missing or empty (%1$s: its path). */
    public static final int invalid_update_file = R.string.invalid_update_file;

    private CoreStrings() {
    }
}
