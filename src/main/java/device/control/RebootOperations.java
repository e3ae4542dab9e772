/*
 * DeviceActions-side command that reboots the device through DevicePolicyManager, using the admin
 * component injected under the Admin qualifier. Platform SecurityException and
 * IllegalStateException from the reboot call become DeviceActionException with a short reason.
 */
package device.control;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import app.agent2.SdCardMountProvider;
import eventlog.EventLogger;

public class RebootOperations extends DevicePolicyLockCommand {

    private final ComponentName adminComponent;

    @Inject
    public RebootOperations(@Admin final ComponentName adminComponent,
                            final DevicePolicyManager devicePolicyManager, final Context context,
                            final EventLogger eventLogger, final SdCardMountProvider sdCardMountProvider) {
        super(context, devicePolicyManager, eventLogger, sdCardMountProvider);
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean isSupported() {
        // Always reports support.
        return true;
    }

    @Override
    public void reboot2(final String reason) throws DeviceActionException {
        try {
            devicePolicyManager.reboot(adminComponent);
        } catch (final SecurityException e) {
            // A SecurityException is reported as a permission failure.
            throw new DeviceActionException("Permission denied", e);
        } catch (final IllegalStateException e) {
            // An IllegalStateException is reported as an ongoing call blocking the reboot.
            throw new DeviceActionException("Device has ongoing call", e);
        }
    }

}
