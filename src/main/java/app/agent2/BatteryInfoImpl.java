/*
 * Caches a battery snapshot taken from the battery-changed broadcast and answers the BatteryInfo
 * queries from those cached fields. isHealthy asks the ReceiverRegistrar for that broadcast
 * without a receiver. When an Intent comes back, updateFromIntent copies voltage, level, status,
 * plug source and temperature into fields. The getters only read those fields, so until isHealthy
 * has succeeded once they report no battery, level 0, status text "Unknown" and not plugged.
 */
package app.agent2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import app.broadcast.ReceiverRegistrar;

import com.google.inject.Inject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatteryInfoImpl implements BatteryInfo {
    private static final Logger LOG = LoggerFactory.getLogger(BatteryInfoImpl.class);
    private static final int DECIMAL_BASE = 10;
    /**
     * Maps the four BatteryManager status codes named here to display text. getStatusText turns
     * any other code into "Unknown", including the 0 held before the first update.
     */
    private static final Map<Integer, String> STATUS_NAMES = new ConcurrentHashMap<>();


    static {
        STATUS_NAMES.put(BatteryManager.BATTERY_STATUS_CHARGING, "Charging");
        STATUS_NAMES.put(BatteryManager.BATTERY_STATUS_DISCHARGING, "Discharging");
        STATUS_NAMES.put(BatteryManager.BATTERY_STATUS_FULL, "Status Full");
        STATUS_NAMES.put(BatteryManager.BATTERY_STATUS_NOT_CHARGING, "Not Charging");
    }

    private final Context context;
    private final ReceiverRegistrar intentProvider;
    private int voltage;
    private int level;
    private int status;
    private int plugged;
    private int temperature;


    @Inject
    public BatteryInfoImpl(final Context context2, final ReceiverRegistrar intentProviderImpl) {
        this.context = context2;
        this.intentProvider = intentProviderImpl;
    }

    /**
     * Treats the value as tenths of a degree Celsius. The integer part is value / 10 and the
     * decimal digit is value % 10, both made positive, with the sign written once in front. For
     * 253 this gives "25.3 C", and for -57 it gives "-" + 5 + "." + 7, that is "-5.7 C".
     */
    private static String formatTemperature(int temperatureInMillis) {
        return new StringBuffer()
                .append(temperatureInMillis < 0 ? "-" : "")
                .append(Math.abs(temperatureInMillis / DECIMAL_BASE)).append('.')
                .append(Math.abs(temperatureInMillis % DECIMAL_BASE))
                .append(" C").toString();
    }

    @Override
    public boolean isBatteryPresent() {
        // Voltage is 0 both before any update and when the broadcast has no voltage extra, and
        // either case counts as no battery.
        return voltage != 0;
    }

    @Override
    public String getChemistry() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getTemperature() {
        return temperature;
    }

    @Override
    public boolean isCharging() {
        return getStatus() == BatteryManager.BATTERY_STATUS_CHARGING;
    }

    @Override
    public int getVoltage() {
        return voltage;
    }

    @Override
    public boolean isPlugged() {
        // Only AC, USB and wireless count as plugged. The 0 held before any update and the -1
        // default for a missing extra both give false.
        return plugged == BatteryManager.BATTERY_PLUGGED_AC ||
                plugged == BatteryManager.BATTERY_PLUGGED_USB ||
                plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
    }

    @Override
    public int getCapacity() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public String getPartNumber() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getSerialNumber() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public int getCycleCount() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isHealthy() {
        // Passes a null receiver with the battery-changed filter and uses the result only as the
        // current battery Intent. A non-null result refreshes every cached field and makes this
        // return true.
        final Intent intent = intentProvider.registerReceiver(
                context,
                null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                Context.RECEIVER_EXPORTED
        );

        if (intent == null) {
            LOG.debug("BatteryInfo not available");
            return false;
        }

        updateFromIntent(intent);
        return true;
    }

    @Override
    public boolean isPowerSaving() {
        throw new UnsupportedOperationException();
    }

    protected void updateFromIntent(Intent batteryIntent) {
        final int batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        // Level is forced to 0 when no voltage is reported, so a broadcast with level 80 but no
        // voltage stores 0 and stays consistent with isBatteryPresent.
        level = (voltage == 0) ? 0 : batteryLevel;
        status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

        LOG.debug("batteryVoltage {}, batteryLevel {}, batteryStatus {}, batteryPlugged {}, batteryTemperature {}", voltage, level, status, plugged, temperature);
    }


    public String getStatusText() {
        final String statusText = STATUS_NAMES.get(status);
        return (statusText == null) ? "Unknown" : statusText;
    }

    public String getTemperatureText() {
        return formatTemperature(temperature);
    }
}
