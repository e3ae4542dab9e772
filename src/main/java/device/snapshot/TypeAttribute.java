/*
 * Tags every snapshot, partial ones included, with a fixed "Type" value.
 */
package device.snapshot;

import app.util2.KeyValueStore;

public class TypeAttribute extends SnapshotItem {

    private static final String NAME = "Type";
    public static final int TYPE_CODE = 1;

    @Override
    public void add(KeyValueStore snapshot) {
        // Stored as a string, so TYPE_CODE 1 becomes "1".
        snapshot.putString(NAME, String.valueOf(TYPE_CODE));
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
