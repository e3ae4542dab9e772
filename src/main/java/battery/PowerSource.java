package battery;

import android.os.BatteryManager;

/**
 * What the device is charging from, reported in lockdown charging events by the platform's
 * plugged-in value (0 when unknown or not plugged in).
 */
public enum PowerSource {
    UNKNOWN(0),
    AC_ADAPTER(BatteryManager.BATTERY_PLUGGED_AC),
    USB(BatteryManager.BATTERY_PLUGGED_USB);

    private final int value;

    PowerSource(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
