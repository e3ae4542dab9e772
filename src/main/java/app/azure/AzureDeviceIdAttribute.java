/*
 * Snapshot item that stores the CopeService device GUID under AZURE_DEVICE_ID, using that key as
 * its name too. It is skipped for partial snapshots and shares its key with
 * AzureAccountDeviceIdAttribute.
 */
package app.azure;

import com.google.inject.Inject;

import app.util2.KeyValueStore;

import device.snapshot.SnapshotItem;

import afw.cope.CopeService;

public class AzureDeviceIdAttribute extends SnapshotItem {

    private static final String attributeKey = "AZURE_DEVICE_ID";

	private final CopeService deviceInfo;

	@Inject
	public AzureDeviceIdAttribute(CopeService deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	@Override
	public void add(KeyValueStore keyValueStore) {
		// The GUID is read from the service on each add and not kept in a field.
		keyValueStore.putString(attributeKey, deviceInfo.getDeviceGuid());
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
