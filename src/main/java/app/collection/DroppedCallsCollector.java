/*
 * Collector that reads the dropped call count from the Knox device inventory and returns it as a
 * timestamped integer item; unlike the battery collectors, it has no availability check and always
 * produces an item.
 */
package app.collection;

import com.google.inject.Inject;
import com.samsung.android.knox.deviceinfo.DeviceInventory;

import app.serial.SerialBuffer;
import app.telemetry.RecordWriter;

/**
 * Dropped calls count collector.
 */
public class DroppedCallsCollector extends CollectorBase {

	public static final int DROPPED_CALLS_ID = -25;
	private final DeviceInventory inventory;

	@Inject
	public DroppedCallsCollector(CollectionTaskFactory filter, DeviceInventory inventory) {
		super(filter);
		this.inventory = inventory;
	}

	@Override
	public CollectedItem collect() {
		int droppedCalls = inventory.getDroppedCallsCount();

		SerialBuffer data = new SerialBuffer();
		RecordWriter.writeTimedIntNoFlag(droppedCalls, data);
		return new CollectedItem(CollectionType.COLLECTION_TYPE_INT, data);
	}
}
