/*
 * Collector that reads the missed call count from the Knox device inventory and wraps it as a
 * timestamped integer item; it performs no availability check and declares no checked exception.
 */
package app.collection;

import com.google.inject.Inject;
import com.samsung.android.knox.deviceinfo.DeviceInventory;

import app.serial.SerialBuffer;
import app.telemetry.RecordWriter;

/**
 * Missed calls count collector.
 */
public class MissedCallsCollector extends CollectorBase {

	public static final int MISSED_CALLS_ID = -27;
	private final DeviceInventory inventory;

	@Inject
	public MissedCallsCollector(CollectionTaskFactory collectionTaskFactory, DeviceInventory inventory) {
		super(collectionTaskFactory);
		this.inventory = inventory;
	}

	@Override
	public CollectedItem collect() {

		int missedCalls = inventory.getMissedCallsCount();
		SerialBuffer data = new SerialBuffer();
		RecordWriter.writeTimedIntNoFlag(missedCalls, data);

		return new CollectedItem(CollectionType.COLLECTION_TYPE_INT, data);
	}
}
