/*
 * Reports an integer flag read from SettingsStorage under MdmPluginInstallReceived. NOT_RECEIVED
 * (0) and RECEIVED (1) are defined as its values.
 */
package device.snapshot;

import javax.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.util2.KeyValueStore;

public final class MdmPluginInstallReceivedSnapshotItem extends SnapshotItem {
	public static final int NOT_RECEIVED = 0;
	public static final int RECEIVED = 1;
	public static final String MDM_PLUGIN_NAME = "MdmPlugin";
	private final SettingsStorage storage;

	@Inject
	public MdmPluginInstallReceivedSnapshotItem(SettingsStorage storage) {
		this.storage = storage;
	}

	public final SettingsStorage getStorage() {
		return this.storage;
	}

	@Override
	public void add(KeyValueStore items) {
		String key = getName();
		SettingsKey settingsKey = SettingsKey.of(MDM_PLUGIN_NAME, key);
		// The setting is looked up with the MdmPlugin section and the item name as key. When no
		// integer is stored, 0 is written, so the key is always present.
		items.putInteger(key, this.storage.getValue(settingsKey).getInteger().or(NOT_RECEIVED));
	}

	@Override
	public String getName() {
		return "MdmPluginInstallReceived";
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}
}
