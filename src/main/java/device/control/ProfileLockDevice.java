/*
 * Lock command for a managed profile. It locks the parent profile rather than only the work
 * profile, then records the localized lock message in the event log.
 */
package device.control;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import app.agent2.SdCardMountProvider;
import eventlog.EventLogger;
import res.DeviceStrings;

/**
 * Profile Device locking.
 */
public class ProfileLockDevice extends DevicePolicyLockCommand {
    private final ComponentName adminComponent;

    @Inject
    public ProfileLockDevice(Context context, DevicePolicyManager devicePolicyManager,
                             EventLogger eventLogger, @Admin ComponentName componentName,
                             SdCardMountProvider sdCardManager) {
        super(context, devicePolicyManager, eventLogger, sdCardManager);
        this.adminComponent = componentName;
    }

    @Override
    public void lockScreen() throws DeviceActionException {
        // getParentProfileInstance gives a DevicePolicyManager that acts on the parent profile, so
        // lockNow locks the device screen; the log entry is written only after lockNow returns.
        devicePolicyManager.getParentProfileInstance(adminComponent).lockNow();
        String details = getContext().getString(DeviceStrings.lockedMessage);
        getEventLog().logInfo(details);
    }
}
