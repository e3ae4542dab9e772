/*
 * Snapshot item that stores the device id from the conditional-access compliance info under
 * AZURE_DEVICE_ID and names itself with that same key. It is left out of partial snapshots, and
 * AzureDeviceIdAttribute uses the same key.
 */
package app.azure;

import com.google.inject.Inject;

import app.util2.KeyValueStore;

import device.snapshot.SnapshotItem;

import azure.compliance.AzureConditionalAccessManager;

public class AzureAccountDeviceIdAttribute extends SnapshotItem {

    private static final String attributeKey = "AZURE_DEVICE_ID";

	private final AzureConditionalAccessManager accountInfo;

	@Inject
	public AzureAccountDeviceIdAttribute(AzureConditionalAccessManager accountInfo) {
		this.accountInfo = accountInfo;
	}

	@Override
	public void add(KeyValueStore keyValueStore) {
		// getComplianceInfo is called again on every add, so the stored value is whatever the
		// manager returns when the snapshot is taken.
		keyValueStore.putString(attributeKey, accountInfo.getComplianceInfo().getDeviceId());
	}

	@Override
	public String getName() {
		return attributeKey;
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}
}
