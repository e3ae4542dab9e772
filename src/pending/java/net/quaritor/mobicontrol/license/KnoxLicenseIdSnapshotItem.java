/*
 * Adds the stored Knox license ID to device snapshots, partial ones included, under the key
 * KnoxLicenseId. The value comes straight from KnoxLicenseStorage, so it matches whatever the
 * activation code last stored there.
 */
package net.quaritor.mobicontrol.license;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.KeyValueStore;

import device.snapshot.SnapshotItem;
import device.snapshot.SnapshotException;

/**
 * Device snapshot item for Knox license ID.
 */
public class KnoxLicenseIdSnapshotItem extends SnapshotItem {

    private static final String NAME = "KnoxLicenseId";
    private final KnoxLicenseStorage storage;

    @Inject
    public KnoxLicenseIdSnapshotItem(final KnoxLicenseStorage storage) {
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
        final Optional<String> licenceId = storage.getLicenseId();
        // When no ID has been stored, nothing is written and the snapshot has no KnoxLicenseId key
        // at all, rather than an empty value.
        if (licenceId.isPresent()) {
            keyValueStore.putString(NAME, licenceId.get());
        }
    }

}
