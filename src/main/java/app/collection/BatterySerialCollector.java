/*
 * Reports the battery serial number as a timestamped string record, and fails instead when the
 * battery info does not report a power-saving state.
 */
package app.collection;

import com.google.inject.Inject;

import app.agent2.BatteryInfo;
import app.serial.SerialBuffer;
import app.telemetry.RecordWriter;

public class BatterySerialCollector extends CollectorBase {

    private final BatteryInfo batteryInfo;

    @Inject
    public BatterySerialCollector(CollectionTaskFactory polling, BatteryInfo batteryInfo) {
        super(polling);
        this.batteryInfo= batteryInfo;
    }

    @Override
    public CollectedItem collect() throws CollectorException {
        // Whenever isPowerSaving returns false, collection ends with a CollectorException, so the
        // caller gets no item at all.
        if(!batteryInfo.isPowerSaving()) {
            throw new CollectorException("No battery serial number data is available.");
        }

        SerialBuffer buffer = new SerialBuffer();
        RecordWriter.writeTimedString(this.batteryInfo.getSerialNumber(), buffer);

        return new CollectedItem(CollectionType.COLLECTION_TYPE_STRING, buffer);
    }
}
