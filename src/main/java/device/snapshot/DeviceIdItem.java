/*
 * Reports the device identifier from PhoneIdentifiers under the ID key, in full and partial
 * snapshots, and exposes the same value through getValue.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.agent2.PhoneIdentifiers;
import app.util2.KeyValueStore;
import app.util2.StringUtils;

public class DeviceIdItem extends SnapshotItem implements NamedValueProvider<String> {
    private final PhoneIdentifiers identitySource;

    @Inject
    public DeviceIdItem(PhoneIdentifiers identitySource) {
        this.identitySource = identitySource;
    }

    @Override
    public void add(KeyValueStore items) {
        Optional<String> value = getValue();
        if (value.isPresent()) {
            String deviceId = value.get();
            // A blank identifier is skipped, so the ID key is either absent or non-blank.
            if (!StringUtils.isBlank(deviceId)) {
                items.putString(getName(), deviceId);
            }
        }
    }

    @Override
    public String getName() {
        return SnapshotKeys.ID_KEY;
    }

    @Override
    public Optional<String> getValue() {
        // fromNullable turns a null identifier into absent, which add then skips.
        return Optional.fromNullable(identitySource.getDeviceId());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
