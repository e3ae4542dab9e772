/*
 * Adds the current Knox license state to device snapshots, partial ones included, as an integer
 * under KnoxLicenseState.
 */
package net.quaritor.mobicontrol.license;

import com.google.inject.Inject;

import app.util2.KeyValueStore;

import device.snapshot.SnapshotItem;
import device.snapshot.SnapshotException;

/**
 * Device snapshot item for Knox license state.
 */
public class KnoxLicenseStateSnapshotItem extends SnapshotItem {

    private static final String NAME = "KnoxLicenseState";
    private final KnoxLicenseStorage storage;

    @Inject
    public KnoxLicenseStateSnapshotItem(final KnoxLicenseStorage storage) {
        this.storage = storage;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

    @Override
    public void add(final KeyValueStore keyValueStore) throws SnapshotException {
        // Storage reads a missing state as 0 before converting it, so this key is written on every
        // snapshot, even before any activation.
        keyValueStore.putInteger(NAME, storage.getLicenseState().asInt());
    }

}
