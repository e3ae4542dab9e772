/*
 * Base type for snapshot items: each one writes its values into a KeyValueStore through add, names
 * itself through getName and states whether partial snapshots need it.
 */
package device.snapshot;

import java.util.Collections;
import java.util.Set;

import app.alerts2.AlertSource;
import app.util2.KeyValueStore;
import net.quaritor.mobicontrol.MobiControlException;

public abstract class SnapshotItem implements AlertSource {
    @Override
    public String getAlertValue() throws MobiControlException {
        final KeyValueStore items = new KeyValueStore();
        this.add(items);

        // If nothing was stored under the item's name, the result is an empty string rather than
        // null.
        if (items.getObject(getName()) == null) {
            return "";
        }

        return items.getString(getName());
    }


    public abstract void add(final KeyValueStore items) throws SnapshotException;

    /**
     * Items that write under other keys override this, as InstalledProgramsItem does.
     */
    public Set<String> getKeys() {
        return Collections.singleton(getName());
    }

    public abstract String getName();

    public abstract boolean isNeededForPartialSnapshot();
}
