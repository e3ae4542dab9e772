/*
 * Collects the battery cycle count as a timed int item, but only while BatteryInfo reports a
 * healthy battery. Otherwise it throws CollectorException.
 */
package app.collection;

import com.google.inject.Inject;

import app.agent2.BatteryInfo;

import app.serial.SerialBuffer;

import app.telemetry.RecordWriter;

/**
 * Collects Battery health status in cycles.
 */
public class BatteryHealthCollector extends CollectorBase {

    /**
     * Key for this collector in ZebraDataCollectionModule's collector map; the battery collectors
     * use the ids -1027 to -1032.
     */
    public static final int TYPE_ID = -1028;
    private final BatteryInfo batteryInfo;

    @Inject
    public BatteryHealthCollector(final CollectionTaskFactory taskFactory, final BatteryInfo batteryInfo) {
        super(taskFactory);
        this.batteryInfo = batteryInfo;
    }

    @Override
    public CollectedItem collect() throws CollectorException {
        if (!batteryInfo.isHealthy()) {
            throw new CollectorException("No battery health data is available.");
        }

        SerialBuffer buffer = new SerialBuffer();

        // Written without a flag, the same way as the other int battery collectors.
        RecordWriter.writeTimedIntNoFlag(batteryInfo.getCycleCount(), buffer);

        return new CollectedItem(CollectionType.COLLECTION_TYPE_INT, buffer);
    }
}
