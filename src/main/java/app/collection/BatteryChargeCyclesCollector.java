/*
 * Data collector that reports the battery capacity value as a timestamped integer item, and
 * refuses to collect when the battery info reports power saving as off.
 */
package app.collection;

import com.google.inject.Inject;

import app.agent2.BatteryInfo;
import app.serial.SerialBuffer;
import app.telemetry.RecordWriter;

/**
 * Battery charge cycles data collection collector.
 *
 */
public class BatteryChargeCyclesCollector extends CollectorBase {
    private final BatteryInfo batteryInfo;

    @Inject
    public BatteryChargeCyclesCollector(CollectionTaskFactory filter, BatteryInfo info) {
        super(filter);
        batteryInfo = info;
    }

    @Override
    public CollectedItem collect() throws CollectorException {

        // Collection is only possible while isPowerSaving() is true; otherwise the caller receives
        // a CollectorException instead of an item.
        if (!batteryInfo.isPowerSaving()) {
            throw new CollectorException("No battery charge cycle data is available.");
        }

        SerialBuffer stream = new SerialBuffer();
        RecordWriter.writeTimedIntNoFlag(batteryInfo.getCapacity(), stream);

        return new CollectedItem(CollectionType.COLLECTION_TYPE_INT, stream);
    }
}
