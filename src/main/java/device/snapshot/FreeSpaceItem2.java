/*
 * Writes the free space reported by the supplied storage object as the long entry FreeSD, and is
 * included in partial snapshots.
 */
package device.snapshot;

import app.agent2.InstanceProvider;
import app.util2.KeyValueStore;
import com.google.inject.Inject;

public class FreeSpaceItem2 extends SnapshotItem {
    private final static String NAME = "FreeSD";

    private final InstanceProvider storageSupplier;

    @Inject
    public FreeSpaceItem2(final InstanceProvider storageSupplier) {
        this.storageSupplier = storageSupplier;
    }

    @Override
    public void add(final KeyValueStore items) throws SnapshotException {
        // get() is called on every add, so each snapshot asks the supplier for a current storage
        // instance before reading its free space.
        items.putLong(NAME, storageSupplier.get().getFreeSpace());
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
