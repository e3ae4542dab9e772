package net.quaritor.mobicontrol.preconditions;

import killswitch.KillSwitch;

/**
 * Default kill switch implementation, which does nothing.
 * It is looked up by reflection when no test environment is detected.
 */
public final class KillSwitchProvider {
    /**
     * Shared no-op kill switch: a failed precondition is logged by Preconditions and otherwise
     * ignored.
     */
    private static final KillSwitch KILL_SWITCH = e -> {
    };

    /**
     * Static access only; the instance is reached through get().
     */
    private KillSwitchProvider() {
    }

    /**
     * KillSwitchFactory finds this class and method by their string names, so renaming either
     * makes it fall back to its own no-op switch.
     */
    public static KillSwitch get() {
        return KILL_SWITCH;
    }
}
