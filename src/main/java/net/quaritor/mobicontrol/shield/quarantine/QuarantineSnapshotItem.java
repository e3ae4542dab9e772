/*
 * Adds one entry, LastEmptyQuarantine, to device snapshots. It holds the last quarantine clear
 * time from QuarantineStorage in epoch milliseconds and is left out of partial snapshots.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import com.google.inject.Inject;

import app.util2.KeyValueStore;

import java.util.Collections;
import java.util.Set;

import device.snapshot.SnapshotItem;

public class QuarantineSnapshotItem extends SnapshotItem {

    private static final String KEY = "LastEmptyQuarantine";
    private static final String NAME = "Quarantine";

    private final QuarantineStorage quarantineStorage;

    @Inject
    public QuarantineSnapshotItem(final QuarantineStorage quarantineStorage) {
        this.quarantineStorage = quarantineStorage;
    }

    @Override
    public void add(final KeyValueStore keyValueStore) {
        // If no clear has ever been recorded, the storage returns a Date of 0, so the value
        // written is 0.
        long lastQuarantineDate = quarantineStorage.getLastQuarantineClearDate().getTime();
        keyValueStore.putLong(KEY, lastQuarantineDate);
    }

    @Override
    public Set<String> getKeys() {
        return Collections.singleton(KEY);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
