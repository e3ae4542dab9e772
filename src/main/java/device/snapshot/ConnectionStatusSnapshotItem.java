/*
 * Writes the integer from ConnectivityState.getConnectionType under ConnStat on every full
 * snapshot. isNeededForPartialSnapshot returns false, so it is not included in partial snapshots.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.netinfo.ConnectivityState;
import app.util2.KeyValueStore;

public class ConnectionStatusSnapshotItem extends SnapshotItem {
	private static final String NAME = "ConnStat";

	private final ConnectivityState networkInfo;

	@Inject
	public ConnectionStatusSnapshotItem(ConnectivityState networkInfo) {
		this.networkInfo = networkInfo;
	}

	@Override
	public void add(KeyValueStore items) {
		items.putInteger(NAME, networkInfo.getConnectionType());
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
