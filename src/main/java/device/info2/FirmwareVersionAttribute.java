/*
 * Snapshot item that writes the device build fingerprint under "CurrentFirmwareVersion". It
 * appears only in full snapshots, not partial ones.
 */
package device.info2;

import app.util2.KeyValueStore;

import device.snapshot.SnapshotException;
import device.snapshot.SnapshotItem;

import jalrorel.status.DeviceBuildInfo;

public class FirmwareVersionAttribute extends SnapshotItem {
	private static final String FIRMWARE_KEY = "CurrentFirmwareVersion";

	@Override
	public void add(KeyValueStore kvs) throws SnapshotException {
		kvs.putString(FIRMWARE_KEY, DeviceBuildInfo.getBuildFingerprint());
	}

	@Override
	public String getName() {
		return FIRMWARE_KEY;
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}
}
