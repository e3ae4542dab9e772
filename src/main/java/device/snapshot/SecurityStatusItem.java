/*
 * Packs the rooted state and the device-admin state into one SecurityStatus bit field. The field
 * is also included in partial snapshots.
 */
package device.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import app.util2.KeyValueStore;

public class SecurityStatusItem extends SnapshotItem {
    private static final String SECURITY_STATUS_KEY = "SecurityStatus";
    private static final int ADMIN_ACTIVE_FLAG = 1 << 1;
    private static final int ROOTED_FLAG = 1 << 0;

    private final DeviceAdministrationManager deviceAdminManager;

    @Inject
    SecurityStatusItem(DeviceAdministrationManager deviceAdminManager) {
        this.deviceAdminManager = deviceAdminManager;
    }

    @Override
    public void add(KeyValueStore items) {
        // Bit 0 marks rooted and bit 1 marks an active admin. A rooted device with an active admin
        // gives 1 | 2 = 3, an unrooted one with an active admin gives 2, and neither gives 0.
        int status = (deviceAdminManager.isDeviceRooted() ? ROOTED_FLAG : 0) |
                (deviceAdminManager.isAdminActive() ? ADMIN_ACTIVE_FLAG : 0);
        items.putInteger(SECURITY_STATUS_KEY, status);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

    @Override
    public String getName() {
        return SECURITY_STATUS_KEY;
    }
}
