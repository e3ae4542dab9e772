/*
 * Reports the injected @OsType integer under OSType in full and partial snapshots and exposes it
 * through getValue; with SnapshotModule2 installed that value is 600.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.platform.OsType;
import app.util2.KeyValueStore;

/**
 * Defines OS type item.
 */
public class OsTypeItem extends SnapshotItem implements NamedValueProvider<Integer> {
    private final int osType;

    @Inject
    public OsTypeItem(@OsType int osType) {
        this.osType = osType;
    }

    @Override
    public void add(final KeyValueStore items) {
        items.putInteger(getName(), osType);
    }

    @Override
    public String getName() {
        return SnapshotKeys.OS_TYPE_KEY;
    }

    @Override
    public Optional<Integer> getValue() {
        // Optional.of fits here because an int field cannot be null, so the value is always
        // present.
        return Optional.of(osType);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
