/*
 * Data collector that reports the battery chemistry string from the battery info as a timestamped
 * string item, provided the power-saving flag is set.
 */
package app.collection;

import com.google.inject.Inject;

import app.agent2.BatteryInfo;
import app.serial.SerialBuffer;
import app.telemetry.RecordWriter;

/**
 * Battery manufacture date information data collector
 *
 */
public class BatteryManufactureDateCollector2 extends CollectorBase {
    private final BatteryInfo batteryInfo;

    @Inject
    public BatteryManufactureDateCollector2(CollectionTaskFactory filter, BatteryInfo info) {
        super(filter);
        batteryInfo = info;
    }

    @Override
    public CollectedItem collect() throws CollectorException {

        if (!batteryInfo.isPowerSaving()) {
            throw new CollectorException("No battery manufacture date is available.");
        }
        SerialBuffer stream = new SerialBuffer();
        // The value is written as a timed string, so the item type below must be
        // COLLECTION_TYPE_STRING to match the encoding.
        RecordWriter.writeTimedString(batteryInfo.getChemistry(), stream);

        return new CollectedItem(CollectionType.COLLECTION_TYPE_STRING, stream);
    }
}
