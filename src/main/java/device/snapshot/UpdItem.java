/*
 * Always writes false under "UPD" into every partial snapshot, so the item never fails and is
 * never marked not_available.
 */
package device.snapshot;

import app.util2.KeyValueStore;

/**
 * Always adds <code>false</code> for UPD.
 */

public class UpdItem extends SnapshotItem {
    private static final String UPD_KEY = "UPD";

    @Override
    public void add(KeyValueStore items) {
        items.putBoolean(UPD_KEY, false);
    }

    @Override
    public String getName() {
        return UPD_KEY;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
