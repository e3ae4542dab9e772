/*
 * Snapshot item that stores the CopeService profile name under AZURE_TENANT_ID, using that key as
 * its name too. It is skipped for partial snapshots and shares its key with
 * AzureAccountTenantIdAttribute.
 */
package app.azure;

import com.google.inject.Inject;

import app.util2.KeyValueStore;

import device.snapshot.SnapshotItem;

import afw.cope.CopeService;

public class AzureTenantIdAttribute extends SnapshotItem {

    private static final String attributeKey = "AZURE_TENANT_ID";

	private final CopeService deviceInfo;

	@Inject
	public AzureTenantIdAttribute(CopeService deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	@Override
	public void add(KeyValueStore keyValueStore) {
		// The value is the profile name, read on each add and not kept in a field.
		keyValueStore.putString(attributeKey, deviceInfo.getProfileName());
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
