/*
 * Snapshot item that stores the tenant id from the conditional-access compliance info under
 * AZURE_TENANT_ID and names itself with that same key. It is left out of partial snapshots, and
 * AzureTenantIdAttribute uses the same key.
 */
package app.azure;

import com.google.inject.Inject;

import app.util2.KeyValueStore;

import device.snapshot.SnapshotItem;

import azure.compliance.AzureConditionalAccessManager;

public class AzureAccountTenantIdAttribute extends SnapshotItem {

    private static final String attributeKey = "AZURE_TENANT_ID";

	private final AzureConditionalAccessManager accountInfo;

	@Inject
	public AzureAccountTenantIdAttribute(AzureConditionalAccessManager accountInfo) {
		this.accountInfo = accountInfo;
	}

	@Override
	public void add(KeyValueStore keyValueStore) {
		// getComplianceInfo is called again on every add, so the stored value is whatever the
		// manager returns when the snapshot is taken.
		keyValueStore.putString(attributeKey, accountInfo.getComplianceInfo().getTenantId());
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
