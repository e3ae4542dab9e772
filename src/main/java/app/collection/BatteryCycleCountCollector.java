/*
 * Collects the battery capacity as a timed int item whenever BatteryInfo reports a healthy
 * battery. The value is written into a fresh SerialBuffer by RecordWriter, and the buffer is
 * wrapped in an int-typed CollectedItem.
 */
package app.collection;

import com.google.inject.Inject;

import app.agent2.BatteryInfo;

import app.serial.SerialBuffer;

import app.telemetry.RecordWriter;

/**
 * Collects Battery charge cycle count.
 */
public class BatteryCycleCountCollector extends CollectorBase {

    /**
     * Key for this collector in the collector map built by ZebraDataCollectionModule; it must
     * differ from the other battery keys (-1028 to -1032).
     */
    public static final int TYPE_ID = -1027;
    private final BatteryInfo batteryInfo;

    @Inject
    public BatteryCycleCountCollector(final CollectionTaskFactory taskFactory,
                                      final BatteryInfo batteryInfo) {
        super(taskFactory);
        this.batteryInfo = batteryInfo;
    }

    @Override
    public CollectedItem collect() throws CollectorException {
        // When run through CollectorTask, this exception is caught and logged, so that run stores
        // no record.
        if (!batteryInfo.isHealthy()) {
            throw new CollectorException("No battery charge cycle data is available.");
        }

        SerialBuffer buffer = new SerialBuffer();

        RecordWriter.writeTimedIntNoFlag(batteryInfo.getCapacity(), buffer);

        return new CollectedItem(CollectionType.COLLECTION_TYPE_INT, buffer);
    }
}
