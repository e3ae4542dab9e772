package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

/**
 * Base for ActiveAdminManager implementations that holds the DevicePolicyManager, gives subclasses
 * read-only access to it, and implements setActiveAdmin by forwarding the component and flag to
 * the platform.
 */
public abstract class BaseActiveAdminManager implements ActiveAdminManager {
    private final DevicePolicyManager devicePolicyManager;

    public BaseActiveAdminManager(DevicePolicyManager devicePolicyManager) {
        this.devicePolicyManager = devicePolicyManager;
    }

    /**
     * final, so subclasses always get the instance passed to the constructor.
     */
    protected final DevicePolicyManager getDevicePolicyManager() {
        return this.devicePolicyManager;
    }

    @Override
    public void setActiveAdmin(ComponentName policyReceiver, boolean active) {
        // Forwards the arguments unchanged, with no check or error handling of its own.
        this.devicePolicyManager.setActiveAdmin(policyReceiver, active);
    }
}
