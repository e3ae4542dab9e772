/*
 * Writes the fixed integer 7 under MsgServiceType on every full snapshot, with no injected
 * dependencies.
 */
package device.snapshot;

import app.util2.KeyValueStore;

public class MsgServiceTypeSnapshotItem extends SnapshotItem {
	private static final String NAME = "MsgServiceType";

	@Override
	public void add(KeyValueStore items) {
		items.putInteger(NAME, 7);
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
