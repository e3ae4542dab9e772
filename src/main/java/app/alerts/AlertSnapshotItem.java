/*
 * Adds the rule id and sequence id pairs from AlertManager to device snapshots under the name ARV,
 * including partial snapshots.
 */
package app.alerts;

import com.google.inject.Inject;

import app.util2.KeyValueStore;

import device.snapshot.SnapshotException;
import device.snapshot.SnapshotItem;

/**
 * The snapshot item for storing known alert rules as rule id to sequence id pairs.
 */
public class AlertSnapshotItem extends SnapshotItem {
    private static final String SNAPSHOT_NAME = "ARV";

    private final AlertManager alertManager;

    @Inject
    public AlertSnapshotItem(AlertManager alertManager) {
        this.alertManager = alertManager;
    }

    @Override
    public void add(KeyValueStore store) throws SnapshotException {
        // serialize rereads the alert rules from storage on every snapshot.
        store.putString(SNAPSHOT_NAME, alertManager.serialize());
    }

    @Override
    public String getName() {
        return SNAPSHOT_NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
