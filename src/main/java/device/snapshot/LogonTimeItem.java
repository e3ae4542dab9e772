/*
 * Writes the enrollment manager's start time as a decimal string under "LogonTime" into every
 * partial snapshot.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.agent.EnrollmentManager;
import app.util2.KeyValueStore;

/**
 * Returns the logon time of the user.
 */

public class LogonTimeItem extends SnapshotItem {
    private static final String NAME_KEY = "LogonTime";
    private final EnrollmentManager userInfo;

    @Inject
    LogonTimeItem(EnrollmentManager userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void add(KeyValueStore items) {
        // No missing-value check is made; a returned 0 is written as "0".
        long time = userInfo.getStartTime();
        items.putString(NAME_KEY, String.valueOf(time));
    }

    @Override
    public String getName() {
        return NAME_KEY;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
