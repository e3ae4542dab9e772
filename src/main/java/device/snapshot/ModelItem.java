/*
 * Reports the device model from BuildInformation, as a string entry under "Model" in a snapshot
 * store and as an Optional from getValue. Both ask BuildInformation again on each call, and the
 * item is left out of partial snapshots.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.BuildInformation;
import app.util2.KeyValueStore;

public class ModelItem extends SnapshotItem implements NamedValueProvider<String> {

    private final BuildInformation deviceInfo;

    @Inject
    public ModelItem(BuildInformation deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void add(KeyValueStore items) {
        items.putString(getName(), deviceInfo.getModel());
    }

    @Override
    public String getName() {
        return "Model";
    }

    @Override
    public Optional<String> getValue() {
        return Optional.of(deviceInfo.getModel());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
