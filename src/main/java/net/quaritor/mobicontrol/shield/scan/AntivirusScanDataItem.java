/*
 * Supplies one snapshot entry, keyed "AntivirusScanData", built from values kept in ScanStorage;
 * getKeys reports that single key, and the item is left out of partial snapshots.
 */
package net.quaritor.mobicontrol.shield.scan;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.KeyValueStore;

import java.util.Set;

import device.snapshot.SnapshotItem;

import collections.CollectionUtils;

/**
 * Adds the antivirus version and the last scan's duration and infected item count to the snapshot.
 */
public final class AntivirusScanDataItem extends SnapshotItem {

    private static final String NAME = "AntivirusScan";
    private static final String KEY = "AntivirusScanData";

    public static final Companion Companion = new Companion();

    private final ScanStorage scanStorage;

    @Inject
    public AntivirusScanDataItem(ScanStorage scanStorage) {
        this.scanStorage = scanStorage;
    }

    private final void addScanData(KeyValueStore items) {
        Optional<String> antivirusVersion = scanStorage.getAntivirusVersion();
        // Without a stored version the key is still written, with an empty value, so the snapshot
        // always carries it.
        if (antivirusVersion.isPresent()) {
            // The three values go into a nested store and are flattened into one string by
            // toColonString.
            KeyValueStore scanData = new KeyValueStore();
            scanData.putString("Version", antivirusVersion.get());
            scanData.putString("LastScanDuration", String.valueOf(scanStorage.getLastScanDuration()));
            scanData.putString("LastScanInfectedItemCount", String.valueOf(scanStorage.getLastScanInfectedItemsCount()));

            // This literal matches KEY, which getKeys advertises, so the two must change together.
            items.putString("AntivirusScanData", scanData.toColonString());
        } else {
            items.putString("AntivirusScanData", "");
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    public void add(KeyValueStore items) {
        addScanData(items);
    }

    @Override
    public Set<String> getKeys() {
        return CollectionUtils.setOf(KEY);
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
