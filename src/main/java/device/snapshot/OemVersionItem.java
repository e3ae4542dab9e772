/*
 * Reports the hardware id from BuildInformation under "OEMVersion", as a string entry in the
 * snapshot store and as an Optional from getValue. Because Optional.of is used, a null hardware id
 * would throw rather than give an absent value. The item is left out of partial snapshots.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.BuildInformation;
import app.util2.KeyValueStore;

public class OemVersionItem extends SnapshotItem implements NamedValueProvider<String>{
    private final BuildInformation deviceInfo;

    @Inject
    public OemVersionItem(final BuildInformation deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void add(KeyValueStore items) {
        items.putString(getName(), deviceInfo.getHardwareId());
    }

    @Override
    public String getName() {
        return "OEMVersion";
    }

    @Override
    public Optional<String> getValue() {
        return Optional.of(deviceInfo.getHardwareId());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
