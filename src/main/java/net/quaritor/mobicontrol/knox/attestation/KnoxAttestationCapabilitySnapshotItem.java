/*
 * Publishes the stored Knox attestation status code as one integer entry in device snapshots,
 * under the key "KnoxAttestationCapability", and asks to be included in partial snapshots as well
 * as full ones.
 */
package net.quaritor.mobicontrol.knox.attestation;

import com.google.inject.Inject;

import device.snapshot.SnapshotException;
import device.snapshot.SnapshotItem;
import app.util2.KeyValueStore;

public class KnoxAttestationCapabilitySnapshotItem extends SnapshotItem {
    private static final String NAME = "KnoxAttestationCapability";
    private final KnoxAttestationStorage storage;

    @Inject
    public KnoxAttestationCapabilitySnapshotItem(KnoxAttestationStorage storage) {
        this.storage = storage;
    }

    @Override
    public void add(KeyValueStore keyValueStore) throws SnapshotException {
        // Writes the raw stored code, which is 0 (unknown) until a status has been saved, so the
        // server sees 0, 1, 2 or 3.
        keyValueStore.putInteger(NAME, storage.getAttestationStatus());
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
