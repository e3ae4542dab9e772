/*
 * Adds the last scan time, in milliseconds, to device snapshots under one key. It is left out of
 * partial snapshots.
 */
package net.quaritor.mobicontrol.shield.scan;

import com.google.inject.Inject;

import app.util2.KeyValueStore;

import java.util.Collections;
import java.util.Set;

import device.snapshot.SnapshotItem;

public class ScanItem extends SnapshotItem {

    private static final String NAME = "Scan";
    private static final String KEY = "AntivirusLastScan";

    private final ScanStorage scanStorage;

    @Inject
    public ScanItem(ScanStorage scanStorage) {
        this.scanStorage = scanStorage;
    }

    @Override
    public void add(KeyValueStore store) {
        // If no scan has been recorded, the stored value is 0, the epoch.
        store.putLong(KEY, scanStorage.getLastScanDate().getTime());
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
