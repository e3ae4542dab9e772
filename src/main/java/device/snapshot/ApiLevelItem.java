/*
 * Reports the device API level from BuildInformation in two forms: as an integer entry under its
 * name in a snapshot store, and as an Optional for callers that read single named values. It is
 * left out of partial snapshots.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.BuildInformation;
import app.util2.KeyValueStore;

public class ApiLevelItem extends SnapshotItem implements NamedValueProvider<Integer> {
    private final BuildInformation deviceInfo;

    @Inject
    public ApiLevelItem(BuildInformation deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void add(KeyValueStore items) {
        items.putInteger(getName(), deviceInfo.getApiLevel());
    }

    @Override
    public String getName() {
        return "ApiLevel";
    }

    @Override
    public Optional<Integer> getValue() {
        return Optional.of(deviceInfo.getApiLevel());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
