/*
 * Builds a lock-task feature bitmask. Each enable method ORs one flag into the field, getFlags
 * returns the combined int, and toString names the flags that are set. The mask starts at zero,
 * meaning no features; flags can be added but never cleared, and enabling a flag twice changes
 * nothing.
 */
package lockdown;

import static lockdown.LockdownConstants4.LOCK_TASK_FEATURE_GLOBAL_ACTIONS;
import static lockdown.LockdownConstants4.LOCK_TASK_FEATURE_HOME;
import static lockdown.LockdownConstants4.LOCK_TASK_FEATURE_KEYGUARD;
import static lockdown.LockdownConstants4.LOCK_TASK_FEATURE_NONE;
import static lockdown.LockdownConstants4.LOCK_TASK_FEATURE_NOTIFICATIONS;
import static lockdown.LockdownConstants4.LOCK_TASK_FEATURE_OVERVIEW;
import static lockdown.LockdownConstants4.LOCK_TASK_FEATURE_SYSTEM_INFO;

import java.util.ArrayList;
import java.util.List;

import app.text.Joiner2;

public class LockTaskFeatures {
    /**
     * For example, enableHome followed by enableKeyguard gives 0x4 | 0x20 = 0x24.
     */
    private int lockTaskFeatures;

    public LockTaskFeatures() {
    }

    public void enableHome() {
        lockTaskFeatures |= LOCK_TASK_FEATURE_HOME;
    }

    public void enableKeyguard() {
        lockTaskFeatures |= LOCK_TASK_FEATURE_KEYGUARD;
    }

    public void enableNotifications() {
        lockTaskFeatures |= LOCK_TASK_FEATURE_NOTIFICATIONS;
    }

    public void enableOverview() {
        lockTaskFeatures |= LOCK_TASK_FEATURE_OVERVIEW;
    }

    public void enableGlobalActions() {
        lockTaskFeatures |= LOCK_TASK_FEATURE_GLOBAL_ACTIONS;
    }

    public void enableSystemInfo() {
        lockTaskFeatures |= LOCK_TASK_FEATURE_SYSTEM_INFO;
    }

    public int getFlags() {
        return lockTaskFeatures;
    }

    @Override
    public String toString() {
        // A zero mask gets its own name instead of an empty join.
        if (lockTaskFeatures == LOCK_TASK_FEATURE_NONE) {
            return "LOCK_TASK_FEATURE_NONE";
        }

        // Names appear in this fixed check order, not in the order the flags were enabled: 0x24
        // prints "LOCK_TASK_FEATURE_HOME | LOCK_TASK_FEATURE_KEYGUARD". Set bits outside the six
        // known flags are not named.
        List<String> list = new ArrayList<>();
        if ((lockTaskFeatures & LOCK_TASK_FEATURE_HOME) != 0) {
            list.add("LOCK_TASK_FEATURE_HOME");
        }
        if ((lockTaskFeatures & LOCK_TASK_FEATURE_SYSTEM_INFO) != 0) {
            list.add("LOCK_TASK_FEATURE_SYSTEM_INFO");
        }
        if ((lockTaskFeatures & LOCK_TASK_FEATURE_NOTIFICATIONS) != 0) {
            list.add("LOCK_TASK_FEATURE_NOTIFICATIONS");
        }
        if ((lockTaskFeatures & LOCK_TASK_FEATURE_OVERVIEW) != 0) {
            list.add("LOCK_TASK_FEATURE_OVERVIEW");
        }
        if ((lockTaskFeatures & LOCK_TASK_FEATURE_GLOBAL_ACTIONS) != 0) {
            list.add("LOCK_TASK_FEATURE_GLOBAL_ACTIONS");
        }
        if ((lockTaskFeatures & LOCK_TASK_FEATURE_KEYGUARD) != 0) {
            list.add("LOCK_TASK_FEATURE_KEYGUARD");
        }
        return Joiner2.on(" | ").join(list);
    }
}
