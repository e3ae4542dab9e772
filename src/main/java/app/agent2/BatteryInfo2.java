/*
 * Extends the base battery reader with vendor-specific extras taken from each battery intent: a
 * cycle or usage count, a health percentage, a manufacture date, a part number and a serial
 * number. updateFromIntent lets the superclass process the intent first, then overwrites these
 * fields. The overridden getters return these fields in place of the base values. The getters only
 * reflect the most recent intent, and before any intent arrives they return the field defaults of
 * 0 or null.
 */
package app.agent2;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects information about current battery status from Android intents.
 */
public class BatteryInfo2 extends BatteryInfoImpl {

    private static final Logger LOG = LoggerFactory.getLogger(BatteryInfo2.class);

    /**
     * Serial value that makes getCycleCount report HEALTH_NOT_AVAILABLE instead of the stored
     * health percentage.
     */
    private static final String NONE_SERIAL = "None";
    private static final String BATTERY_TYPE_KEY = "battery_type";
    private static final String CYCLE_KEY = "cycle";
    private static final String BATTERY_USAGE_NUMB_KEY = "battery_usage_numb";
    private static final String HEALTH_PERCENTAGE_KEY = "health_percentage";
    private static final String MFD_KEY = "mfd";
    private static final String PART_NUMBER_KEY = "partnumber";
    private static final String SERIAL_NUMBER_KEY = "serialnumber";
    private static final String EMPTY = "";
    /**
     * Battery type whose count is read from the "cycle" extra; every other type, including a
     * missing type extra (-1), reads "battery_usage_numb" instead.
     */
    private static final int BATTERY_TYPE_WITH_CYCLE = 201;
    private static final int UNKNOWN = -1;
    private static final int HEALTH_NOT_AVAILABLE = -2;

    private int chargeCycles;
    private int healthPercent;
    private String manufactureDate;
    private String partNumber;
    private String serialNumber;

    @Inject
    public BatteryInfo2(Context context, ReceiverRegistrar receiverRegistrar) {
        super(context, receiverRegistrar);
    }

    @Override
    public String getChemistry() {
        // Returns the string from the "mfd" extra, or an empty string when the last intent lacked
        // that extra.
        return manufactureDate;
    }

    @Override
    public int getCapacity() {
        // Returns the count chosen by battery type in updateFromIntent, or -1 when the chosen
        // extra was absent.
        return chargeCycles;
    }

    @Override
    public String getPartNumber() {
        return partNumber;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public int getCycleCount() {
        // Example: serial "None" gives -2 whatever the health extra held; any other serial,
        // including an empty one, returns the health extra or -1.
        return NONE_SERIAL.equals(serialNumber) ? HEALTH_NOT_AVAILABLE : healthPercent;
    }

    @Override
    protected void updateFromIntent(Intent intent) {
        super.updateFromIntent(intent);
        int batteryType = intent.getIntExtra(BATTERY_TYPE_KEY, UNKNOWN);
        if (batteryType == BATTERY_TYPE_WITH_CYCLE) {
            chargeCycles = intent.getIntExtra(CYCLE_KEY, UNKNOWN);
        } else {
            chargeCycles = intent.getIntExtra(BATTERY_USAGE_NUMB_KEY, UNKNOWN);
        }

        healthPercent = intent.getIntExtra(HEALTH_PERCENTAGE_KEY, UNKNOWN);
        // The hasExtra guards turn missing keys into an empty string, but a key that is present
        // with a null value still yields null.
        manufactureDate = intent.hasExtra(MFD_KEY) ? intent.getStringExtra(MFD_KEY) : EMPTY;
        partNumber = intent.hasExtra(PART_NUMBER_KEY) ? intent.getStringExtra(PART_NUMBER_KEY) : EMPTY;
        serialNumber = intent.hasExtra(SERIAL_NUMBER_KEY) ? intent.getStringExtra(SERIAL_NUMBER_KEY) : EMPTY;

        LOG.debug("batteryType {}, batteryChargeCycle {}, batteryManufacturerDate {}, batteryHealthPercent {}, batteryPartNumber {}, batterySerialNumber {} (-1=unknown)", batteryType,
                chargeCycles, manufactureDate, healthPercent, partNumber, serialNumber);
    }
}
