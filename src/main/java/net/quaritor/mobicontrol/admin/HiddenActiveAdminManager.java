/*
 * Active admin manager that passes the device policy manager to its base class and rejects the
 * refreshing check by always throwing DeviceAdminException, so callers of that check must handle
 * the exception.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

public final class HiddenActiveAdminManager extends BaseActiveAdminManager {
    @Inject
    public HiddenActiveAdminManager(DevicePolicyManager devicePolicyManager) {
        super(devicePolicyManager);
    }

    @Override
    public boolean checkRefreshing(ComponentName adminComponent) throws DeviceAdminException {
        throw new DeviceAdminException("Unsupported operation");
    }
}
