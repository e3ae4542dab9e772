/*
 * Writes the enrollment manager's user name under "UserName" into every partial snapshot, skipping
 * empty names.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.agent.EnrollmentManager;
import app.util2.KeyValueStore;
import app.util2.StringUtils;

/**
 * Snapshot item provider with user name.
 */

public class UserNameItem extends SnapshotItem {
    private static final String NAME_KEY = "UserName";
    private final EnrollmentManager userInfo;

    @Inject
    UserNameItem(EnrollmentManager userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void add(KeyValueStore items) {
        String userName = userInfo.getUserName();
        // An empty name writes nothing; partial builds then just lack the key, and getItems marks
        // it not_available.
        if (!StringUtils.isEmpty(userName)) {
            items.putString(NAME_KEY, userName);
        }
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
