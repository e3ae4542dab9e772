/*
 * Reports an encoded capability value under HardwareEncryptionCaps. The value depends on whether
 * EncryptionFlags accepts the count taken from the injected Countable.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.util2.Countable;
import app.util2.KeyValueStore;
import encryption.EncryptionFlags;

public class HardwareEncryptionCapsSnapshotItem extends SnapshotItem {
	private static final String NAME = "HardwareEncryptionCaps";

	private final EncryptionFlags encryptionCapability;
	private final Countable deviceCapabilities;

	@Inject
	public HardwareEncryptionCapsSnapshotItem(EncryptionFlags encryptionCapability, Countable deviceCapabilities) {
		this.encryptionCapability = encryptionCapability;
		this.deviceCapabilities = deviceCapabilities;
	}

	private boolean isEncryptionSupported() {
		return encryptionCapability.isFlagEnabled(deviceCapabilities.count());
	}

	@Override
	public void add(KeyValueStore items) {
		// Encryption support contributes 4 and the increment then adds 1, so the stored string is
		// "5" when supported and "1" otherwise.
		int caps = isEncryptionSupported() ? 4 : 0;
		caps++;

		items.putString(NAME, String.valueOf(caps));
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return true;
	}
}
