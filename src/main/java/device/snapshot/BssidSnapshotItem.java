/*
 * Adds the string from ConnectivityState.getSubscriberId under the BSSID key, but only when it is
 * non-empty.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.netinfo.ConnectivityState;
import app.util2.KeyValueStore;
import app.util2.StringUtils;

public class BssidSnapshotItem extends SnapshotItem {
	static final String NAME = "BSSID";
	private final ConnectivityState networkInfo;

	@Inject
	public BssidSnapshotItem(ConnectivityState networkInfo) {
		this.networkInfo = networkInfo;
	}

	@Override
	public void add(KeyValueStore items) {
		String bssid = networkInfo.getSubscriberId();
		// A null or empty value leaves the key out of the snapshot entirely rather than writing an
		// empty entry.
		if (!StringUtils.isEmpty(bssid)) {
			items.putString(NAME, bssid);
		}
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
