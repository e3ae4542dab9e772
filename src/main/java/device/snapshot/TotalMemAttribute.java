/*
 * Adds the total-memory figure under "TotalMem" to full snapshots only, reading it from the
 * injected memory-info provider.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.agent2.InstanceProvider;
import app.util2.KeyValueStore;

public class TotalMemAttribute extends SnapshotItem {

    private static  final String NAME = "TotalMem";

    private final InstanceProvider memoryInfo;

    @Inject
    public TotalMemAttribute(final InstanceProvider memoryInfo) {
        this.memoryInfo = memoryInfo;
    }

    @Override
    public void add(final KeyValueStore snapshot) {
        // The provider's instance is fetched on each add, then its total memory is stored as a
        // long.
        snapshot.putLong(NAME, memoryInfo.get().getTotalMemory());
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
