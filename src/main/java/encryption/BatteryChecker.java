/*
 * Decides from BatteryInfo health, charge status and level whether the battery counts as
 * sufficient.
 */
package encryption;

import android.os.BatteryManager;

import com.google.inject.Inject;

import app.agent2.BatteryInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatteryChecker {

    private static final Logger LOG = LoggerFactory.getLogger(BatteryChecker.class);

    private static final int LOW_BATTERY_LEVEL = 80;

    private final BatteryInfo batteryInfo;

    @Inject
    public BatteryChecker(BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    public boolean isBatterySufficient() {
        // Unreadable battery info counts as sufficient, so a failed read never blocks the caller.
        if (!batteryInfo.isHealthy()) {
            LOG.warn("Battery info can't be retrieved!");
            return true;
        }

        final int level = batteryInfo.getLevel();

        final int chargeStatus = batteryInfo.getStatus();
        switch (chargeStatus) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                // While charging, the level must be strictly above LOW_BATTERY_LEVEL: 81 passes
                // and 80 does not. Not charging or discharging fails at any level, while full or
                // unknown status passes.
                return level > LOW_BATTERY_LEVEL;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return false;
            case BatteryManager.BATTERY_STATUS_FULL:
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                return true;
            default:
                // Any status value outside the BatteryManager constants above is treated as
                // insufficient.
                LOG.warn("unknown battery state {} - not charged!", chargeStatus);
                return false;
        }
    }
}
