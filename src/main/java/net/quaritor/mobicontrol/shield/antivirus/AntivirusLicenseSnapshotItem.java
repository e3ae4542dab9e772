/*
 * Adds the antivirus license state to a device snapshot as an integer under the name
 * AntivirusLicenseState, read from AntivirusLicenseStorage each time add is called.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.KeyValueStore;

import net.quaritor.mobicontrol.shield.activation.LicenseState;

import device.snapshot.SnapshotException;
import device.snapshot.SnapshotItem;

public class AntivirusLicenseSnapshotItem extends SnapshotItem {
    private static final String NAME = "AntivirusLicenseState";

    private final AntivirusLicenseStorage storage;

    @Inject
    public AntivirusLicenseSnapshotItem(AntivirusLicenseStorage storage) {
        this.storage = storage;
    }

    @Override
    public void add(KeyValueStore store) throws SnapshotException {
        Optional<LicenseState> state = storage.getState();
        // When no state is stored nothing is written, so the snapshot has no entry for this item
        // rather than a default value.
        if (state.isPresent()) {
            store.putInteger(NAME, state.get().getValue());
        }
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
