/*
 * Writes 1 under InRoaming when TelephonyInfo.hasCellularData returns true and 0 otherwise, so the
 * key is always present as an integer in full snapshots.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.agent2.TelephonyInfo;
import app.util2.KeyValueStore;

public class InRoamingSnapshotItem extends SnapshotItem {
	static final String NAME = "InRoaming";

	private final TelephonyInfo telephonyInfo;

	@Inject
	public InRoamingSnapshotItem(TelephonyInfo telephonyInfo) {
		this.telephonyInfo = telephonyInfo;
	}

	@Override
	public void add(KeyValueStore items) {
		items.putInteger(NAME, telephonyInfo.hasCellularData() ? 1 : 0);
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
