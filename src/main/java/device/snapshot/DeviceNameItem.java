/*
 * Exposes the configured device name both as the DeviceName entry written by add and as the named
 * value read by SnapshotCollector. The name is read fresh from ConnectionSettings on each call,
 * and the item is not part of partial snapshots.
 */
package device.snapshot;

import app.accounts.ConnectionSettings;
import app.util2.KeyValueStore;
import app.util2.StringUtils;
import com.google.common.base.Optional;
import com.google.inject.Inject;

public class DeviceNameItem extends SnapshotItem implements NamedValueProvider<String> {
    private final ConnectionSettings connectionSettings;

    @Inject
    public DeviceNameItem(ConnectionSettings connectionSettings) {
        this.connectionSettings = connectionSettings;
    }

    @Override
    public void add(final KeyValueStore items) {
        Optional<String> opt = getValue();
        // An absent name and a present but empty name both leave the store untouched, while
        // getValue still returns a present empty string for the JSON snapshot.
        if (opt.isPresent() && !StringUtils.isNullOrEmpty(opt.get())) {
            items.putString(getName(), opt.get());
        }
    }

    @Override
    public String getName() {
        return "DeviceName";
    }

    @Override
    public Optional<String> getValue() {
        return connectionSettings.getDeviceName();
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
