package resources;

import net.quaritor.mobicontrol.core.R;

/**
 * String resources of the plug-in's Exchange account results, by the names their callers use
 * (%1$s: the plug-in's e-mail action, %2$s: its result).
 */
public final class EmailStrings {
    public static final int easActionFailed = R.string.eas_action_failed;

    private EmailStrings() {
    }
}
