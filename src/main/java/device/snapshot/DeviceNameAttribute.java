/*
 * Adds the device name from the connection settings to a snapshot under "Name". It leaves the
 * entry out when the name is missing or empty.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.accounts.ConnectionSettings;
import app.util2.KeyValueStore;
import app.util2.StringUtils;

public class DeviceNameAttribute extends SnapshotItem {

    private static final String NAME = "Name";

    private final ConnectionSettings deviceInfo;

    @Inject
    public DeviceNameAttribute(final ConnectionSettings deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void add(final KeyValueStore snapshot) {
        // orNull turns an absent Optional into null, so the one emptiness check below covers both
        // missing and zero-length names.
        final String deviceName = deviceInfo.getDeviceName().orNull();
        if (!StringUtils.isNullOrEmpty(deviceName)) {
            snapshot.putString(NAME, deviceName);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        // Partial snapshots leave this entry out.
        return false;
    }
}
