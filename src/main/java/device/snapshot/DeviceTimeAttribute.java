/*
 * Stamps every snapshot, partial ones included, with the current device clock under "DeviceTime".
 */
package device.snapshot;

import app.util2.DateUtils2;
import app.util2.KeyValueStore;

public class DeviceTimeAttribute extends SnapshotItem {

    private static  final String NAME = "DeviceTime";

    @Override
    public void add(final KeyValueStore snapshot) {
        // Stores the current epoch milliseconds after conversion by DateUtils2.toFileTime.
        snapshot.putLong(NAME, DateUtils2.toFileTime(System.currentTimeMillis()));
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
