/*
 * Writes the device security status under "SELinuxVersion". The item is not needed for partial
 * snapshots, so the value is sent only when it changes, and device action failures are surfaced as
 * SnapshotException.
 */
package device.snapshot;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util2.KeyValueStore;
import device.control.DeviceActionException;
import device.control.DeviceActions;

public class SELinuxVersionItem extends SnapshotItem {
    private static final Logger LOG = LoggerFactory.getLogger(SELinuxVersionItem.class);
    private static final String NAME_KEY = "SELinuxVersion";
    private final DeviceActions selinuxProvider;

    @Inject
    public SELinuxVersionItem(DeviceActions selinuxProvider) {
        this.selinuxProvider = selinuxProvider;
    }

    @Override
    public void add(KeyValueStore items) throws SnapshotException {
        try {
            // The status is fetched twice, once for the null check and once for the value; a null
            // first result adds nothing.
            if (selinuxProvider.getSecurityStatus() != null) {
                items.putString(NAME_KEY, selinuxProvider.getSecurityStatus());
            }
        } catch (DeviceActionException e) {
            // The failure is logged here and rethrown, so GenericSnapshot logs it a second time as
            // a warning.
            LOG.error("Failed to get SeLinuxVersion Details", e);
            throw new SnapshotException("Failed to get SeLinuxVersion Details", e);
        }
    }

    @Override
    public String getName() {
        return NAME_KEY;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
