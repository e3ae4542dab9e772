/*
 * Writes the free space reported by the object that InstanceProvider.get returns, as a long under
 * FreeExternal. The provider is asked afresh on each add call.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.agent2.InstanceProvider;
import app.util2.KeyValueStore;

public class FreeExternalStorageSnapshotItem extends SnapshotItem {
	private static final String NAME = "FreeExternal";
	private final InstanceProvider storageInfo;

	@Inject
	public FreeExternalStorageSnapshotItem(InstanceProvider storageInfo) {
		this.storageInfo = storageInfo;
	}

	@Override
	public void add(KeyValueStore items) {
		items.putLong(NAME, storageInfo.get().getFreeSpace());
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}
}
