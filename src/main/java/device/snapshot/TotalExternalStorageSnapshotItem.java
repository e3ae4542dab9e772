/*
 * Writes the total space reported by the object that InstanceProvider.get returns, as a long under
 * TotalExternal. The provider is queried afresh on each add call.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.agent2.InstanceProvider;
import app.util2.KeyValueStore;

public class TotalExternalStorageSnapshotItem extends SnapshotItem {
	private static final String NAME = "TotalExternal";
	private final InstanceProvider storageInfo;

	@Inject
	public TotalExternalStorageSnapshotItem(InstanceProvider storageInfo) {
		this.storageInfo = storageInfo;
	}

	@Override
	public void add(KeyValueStore items) {
		items.putLong(NAME, storageInfo.get().getTotalSpace());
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
