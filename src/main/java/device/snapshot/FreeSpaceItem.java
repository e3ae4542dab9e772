/*
 * Adds the free space reported by the provider's storage object to a snapshot, as a long under
 * "FreeSpace"; it is left out of partial snapshots.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.agent2.InstanceProvider;

import app.util2.KeyValueStore;

public class FreeSpaceItem extends SnapshotItem {
    private static final String NAME = "FreeSpace";

    private final InstanceProvider storageInfo;

    @Inject
    public FreeSpaceItem(InstanceProvider storageInfo) {
        this.storageInfo = storageInfo;
    }

    @Override
    public void add(KeyValueStore items) {
        // Asked of the provider on every add, not cached.
        long freeSpace = storageInfo.get().getFreeSpace();
        items.putLong(NAME, freeSpace);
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
