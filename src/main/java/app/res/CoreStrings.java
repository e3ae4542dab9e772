package app.res;

import net.quaritor.mobicontrol.core.R;

/**
 * String resources of the system update commands and the out-of-contact policy, by the names their callers use.
 */
public final class CoreStrings {
    /** The update file that a system update command was given is missing or empty (%1$s: its path). */
    public static final int invalid_update_file = R.string.invalid_update_file;
    /** The out-of-contact policy's event log entries (alvevel.AlveVelPolicyProcessor). */
    public static final int out_of_contact_applied = R.string.out_of_contact_applied;
    public static final int out_of_contact_policy_failed_to_apply = R.string.out_of_contact_policy_failed_to_apply;
    public static final int out_of_contact_policy_removed = R.string.out_of_contact_policy_removed;

    private CoreStrings() {
    }
}
