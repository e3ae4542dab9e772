/*
 * Collects the battery temperature as a timed int item, reduced by a factor of ten, when
 * BatteryInfo reports a healthy battery. ZebraDataCollectionModule maps it under the literal key
 * -1031.
 */
package app.collection;

import com.google.inject.Inject;

import app.agent2.BatteryInfo;

import app.serial.SerialBuffer;

import app.telemetry.RecordWriter;

/**
 * Collects Battery temperature information.
 */
public class BatteryTemperatureCollector extends CollectorBase {

    /**
     * The raw reading is divided by this value before it is written.
     */
    private static final int SCALE_DIVISOR = 10;
    private final BatteryInfo batteryInfo;

    @Inject
    public BatteryTemperatureCollector(final CollectionTaskFactory taskFactory,
                                       final BatteryInfo batteryInfo) {
        super(taskFactory);
        this.batteryInfo = batteryInfo;
    }

    @Override
    public CollectedItem collect() throws CollectorException {
        if (!batteryInfo.isHealthy()) {
            throw new CollectorException("No battery temperature data is available.");
        }

        SerialBuffer buffer = new SerialBuffer();

        // Integer division truncates toward zero; for example a reading of 357 is written as 35,
        // and -15 as -1.
        RecordWriter.writeTimedIntNoFlag(batteryInfo.getTemperature() / SCALE_DIVISOR, buffer);

        return new CollectedItem(CollectionType.COLLECTION_TYPE_INT, buffer);
    }
}
