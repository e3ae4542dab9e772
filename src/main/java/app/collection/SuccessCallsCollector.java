/*
 * Reads the successful call count from the Knox device inventory and reports it as a timestamped
 * integer record.
 */
package app.collection;

import com.google.inject.Inject;
import com.samsung.android.knox.deviceinfo.DeviceInventory;

import app.serial.SerialBuffer;
import app.telemetry.RecordWriter;

public class SuccessCallsCollector extends CollectorBase {

    /**
     * Map key under which SamsungCollectorModule registers this collector.
     */
    public final static int TYPE_ID = -26;

    private final DeviceInventory inventory;

    @Inject
    public SuccessCallsCollector(CollectionTaskFactory polling, DeviceInventory inventory) {
        super(polling);
        this.inventory = inventory;
    }

    @Override
    public CollectedItem collect() {
        // The inventory is queried on each collect, so the count reflects the moment of
        // collection.
        int count = inventory.getSuccessCallsCount();
        SerialBuffer buffer = new SerialBuffer();
        RecordWriter.writeTimedIntNoFlag(count, buffer);

        return new CollectedItem(CollectionType.COLLECTION_TYPE_INT, buffer);
    }
}
