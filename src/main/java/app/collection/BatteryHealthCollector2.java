/*
 * Data collector that reports the battery cycle count as a timestamped integer item, gated on the
 * battery info's power-saving flag.
 */
package app.collection;

import com.google.inject.Inject;

import app.agent2.BatteryInfo;
import app.serial.SerialBuffer;
import app.telemetry.RecordWriter;

/**
 * Battery health information data collector
 *
 */
public class BatteryHealthCollector2 extends CollectorBase {
    private final BatteryInfo batteryInfo;

    @Inject
    public BatteryHealthCollector2(CollectionTaskFactory filter, BatteryInfo info) {
        super(filter);
        batteryInfo = info;
    }

    @Override
    public CollectedItem collect() throws CollectorException {

        // When isPowerSaving() is false, no buffer is built and a CollectorException is thrown
        // instead.
        if (!batteryInfo.isPowerSaving()) {
            throw new CollectorException("No battery health data is available.");
        }

        SerialBuffer stream = new SerialBuffer();
        RecordWriter.writeTimedIntNoFlag(batteryInfo.getCycleCount(), stream);

        return new CollectedItem(CollectionType.COLLECTION_TYPE_INT, stream);
    }
}
