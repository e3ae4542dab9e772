/*
 * Reports the device class held in ConnectionSettings under the Class key, in both full and
 * partial snapshots, and exposes the raw value through getValue.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.accounts.ConnectionSettings;
import app.util2.KeyValueStore;
import app.util2.StringUtils;

public class DeviceClassItem extends SnapshotItem implements NamedValueProvider<String> {
    private final ConnectionSettings classSource;

    @Inject
    public DeviceClassItem(ConnectionSettings classSource) {
        this.classSource = classSource;
    }

    @Override
    public void add(KeyValueStore items) {
        Optional<String> value = getValue();
        // An absent or blank class writes nothing, so the Class key is omitted rather than stored
        // empty.
        if (value.isPresent() && !StringUtils.isBlank(value.get())) {
            items.putString(getName(), value.get());
        }
    }

    @Override
    public String getName() {
        return SnapshotKeys.CLASS_KEY;
    }

    @Override
    public Optional<String> getValue() {
        return classSource.getDeviceClass();
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
