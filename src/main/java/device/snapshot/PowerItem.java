/*
 * Adds the battery level under the key Power to full snapshots.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.agent2.BatteryInfo;
import app.util2.KeyValueStore;

public class PowerItem extends SnapshotItem {
    static final String POWER_KEY = "Power";
    private final BatteryInfo batteryInfo;

    @Inject
    public PowerItem(BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    @Override
    public void add(KeyValueStore items) {
        // The level is read and written only when the battery reports healthy; otherwise Power is
        // absent.
        if (batteryInfo.isHealthy()) {
            int batteryLevel = batteryInfo.getLevel();
            items.putInteger(POWER_KEY, batteryLevel);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }

    @Override
    public String getName() {
        return POWER_KEY;
    }
}
