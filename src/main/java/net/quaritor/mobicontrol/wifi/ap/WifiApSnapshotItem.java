/*
 * Adds the hotspot state to a device snapshot as "1" or "0" under the key "WifiApStatus", read
 * from the bound WifiApProcessor each time a snapshot is taken.
 */
package net.quaritor.mobicontrol.wifi.ap;

import app.util2.KeyValueStore;

import javax.inject.Inject;

import device.snapshot.SnapshotItem;
import device.snapshot.SnapshotException;

/**
 * See documentation on {@link SnapshotItem} for details.
 *
 */
public class WifiApSnapshotItem extends SnapshotItem {
    private static final String NAME = "WifiApStatus";

    private final WifiApProcessor wifiApProcessor;

    @Inject
    public WifiApSnapshotItem(final WifiApProcessor wifiApProcessor) {
        this.wifiApProcessor = wifiApProcessor;
    }

    @Override
    public void add(final KeyValueStore store) throws SnapshotException {
        // Queries the processor live, so the value reflects the controller's state when the
        // snapshot is built.
        store.putString(NAME, wifiApProcessor.isWifiApEnabled() ? "1" : "0");
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        // Returns false, so this item reports itself as not needed for partial snapshots.
        return false;
    }
}
