/*
 * Adds an isCharging flag to both full and partial snapshots: 1 when the battery info says it is
 * charging, 0 when it is not.
 */
package device.snapshot;

import javax.inject.Inject;

import app.agent2.BatteryInfo;
import app.util2.KeyValueStore;

public class ChargingStatusItem extends SnapshotItem {
    static final String CHARGING_KEY = "isCharging";
    private final static int CHARGING = 1;
    private final static int NOT_CHARGING = 0;
    private final BatteryInfo batteryInfo;

    @Inject
    public ChargingStatusItem(BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    @Override
    public void add(KeyValueStore items) throws SnapshotException {
        // An unhealthy battery leaves the key out entirely, so a missing isCharging means unknown,
        // not "not charging".
        if (batteryInfo.isHealthy()) {
            if (!batteryInfo.isCharging()) {
                items.putInteger(CHARGING_KEY, NOT_CHARGING);
            } else {
                items.putInteger(CHARGING_KEY, CHARGING);
            }
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

    @Override
    public String getName() {
        return CHARGING_KEY;
    }
}
