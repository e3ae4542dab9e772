/*
 * Collects the battery serial number as a timed string item when BatteryInfo reports a healthy
 * battery. ZebraDataCollectionModule maps it under the literal key -1032, since no TYPE_ID
 * constant exists here.
 */
package app.collection;

import com.google.inject.Inject;

import app.agent2.BatteryInfo;

import app.serial.SerialBuffer;

import app.telemetry.RecordWriter;

/**
 * Collects Battery serial number information.
 */
public class BatterySerialNumberCollector extends CollectorBase {
    private final BatteryInfo batteryInfo;

    @Inject
    public BatterySerialNumberCollector(final CollectionTaskFactory taskFactory,
                                        final BatteryInfo batteryInfo) {
        super(taskFactory);
        this.batteryInfo = batteryInfo;
    }

    @Override
    public CollectedItem collect() throws CollectorException {
        // Fails the collection with CollectorException rather than writing an empty value.
        if (!batteryInfo.isHealthy()) {
            throw new CollectorException("No battery serial number is available.");
        }

        SerialBuffer buffer = new SerialBuffer();

        RecordWriter.writeTimedString(batteryInfo.getSerialNumber(), buffer);

        // String-typed to match the writeTimedString encoding above.
        return new CollectedItem(CollectionType.COLLECTION_TYPE_STRING, buffer);
    }
}
