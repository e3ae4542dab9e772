/*
 * Snapshot item that stores the CopeService enrollment id under AZURE_USER_ID, using that key as
 * its name too. It is skipped for partial snapshots and shares its key with
 * AzureAccountUserIdAttribute.
 */
package app.azure;

import com.google.inject.Inject;

import app.util2.KeyValueStore;

import device.snapshot.SnapshotItem;

import afw.cope.CopeService;

public class AzureUserIdAttribute extends SnapshotItem {

    private static final String attributeKey = "AZURE_USER_ID";

	private final CopeService deviceInfo;

	@Inject
	public AzureUserIdAttribute(CopeService deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	@Override
	public void add(KeyValueStore keyValueStore) {
		// The value is the enrollment id, read on each add.
		keyValueStore.putString(attributeKey, deviceInfo.getEnrollmentId());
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
