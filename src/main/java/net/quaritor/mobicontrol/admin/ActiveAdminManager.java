/*
 * Contract for asking whether a device-admin component is refreshing, which may throw
 * DeviceAdminException, and for recording whether it is active.
 */
package net.quaritor.mobicontrol.admin;

import android.content.ComponentName;

public interface ActiveAdminManager {
    boolean checkRefreshing(final ComponentName deviceAdmin) throws DeviceAdminException;

    void setActiveAdmin(final ComponentName deviceAdmin, final boolean isActive);
}
