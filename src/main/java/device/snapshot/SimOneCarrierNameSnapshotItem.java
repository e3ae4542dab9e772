/*
 * Writes the string from TelephonyInfo.getPhoneNumber under SimOneCarrierName.
 */
package device.snapshot;

import javax.inject.Inject;

import app.agent2.TelephonyInfo;
import app.util2.KeyValueStore;

public final class SimOneCarrierNameSnapshotItem extends SnapshotItem {
	private static final String NAME = "SimOneCarrierName";
	private final TelephonyInfo telephonyInfo;

	@Inject
	public SimOneCarrierNameSnapshotItem(TelephonyInfo telephonyInfo) {
		this.telephonyInfo = telephonyInfo;
	}

	@Override
	public void add(KeyValueStore items) {
		String carrierName = telephonyInfo.getPhoneNumber();
		// A null or empty result is stored as "", so the key is present in every full snapshot and
		// never holds null.
		if (carrierName != null && carrierName.length() != 0) {
			items.putString(NAME, carrierName);
		} else {
			items.putString(NAME, "");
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
