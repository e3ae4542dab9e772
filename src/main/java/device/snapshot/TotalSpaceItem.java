/*
 * Writes the total storage space from a storage instance obtained anew on each add as the long
 * entry TotalSpace; unlike the SD and free-space items it is left out of partial snapshots.
 */
package device.snapshot;

import app.agent2.InstanceProvider;
import app.util2.KeyValueStore;
import com.google.inject.Inject;

public class TotalSpaceItem extends SnapshotItem {
    private final static String NAME = "TotalSpace";

    private final InstanceProvider storageSupplier;

    @Inject
    public TotalSpaceItem(final InstanceProvider storageSupplier) {
        this.storageSupplier = storageSupplier;
    }

    @Override
    public void add(final KeyValueStore items) {
        // get() runs on every add, so the value reflects the storage object current at that
        // moment.
        items.putLong(NAME, storageSupplier.get().getTotalSpace());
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
