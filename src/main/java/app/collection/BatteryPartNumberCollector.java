/*
 * Collects the battery part number as a timed string item when BatteryInfo reports a healthy
 * battery. With no TYPE_ID constant, ZebraDataCollectionModule maps it under the literal key
 * -1030.
 */
package app.collection;

import com.google.inject.Inject;

import app.agent2.BatteryInfo;

import app.serial.SerialBuffer;

import app.telemetry.RecordWriter;

/**
 * Collects Battery part number information.
 */
public class BatteryPartNumberCollector extends CollectorBase {
    private final BatteryInfo batteryInfo;

    @Inject
    public BatteryPartNumberCollector(final CollectionTaskFactory taskFactory,
                                      final BatteryInfo batteryInfo) {
        super(taskFactory);
        this.batteryInfo = batteryInfo;
    }

    @Override
    public CollectedItem collect() throws CollectorException {
        // An unhealthy battery ends the run with CollectorException, and no buffer is built.
        if (!batteryInfo.isHealthy()) {
            throw new CollectorException("No battery part number data is available.");
        }

        SerialBuffer buffer = new SerialBuffer();

        RecordWriter.writeTimedString(batteryInfo.getPartNumber(), buffer);

        // The string type must match the writeTimedString call above.
        return new CollectedItem(CollectionType.COLLECTION_TYPE_STRING, buffer);
    }
}
