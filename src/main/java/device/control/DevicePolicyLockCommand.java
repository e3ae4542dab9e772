/*
 * Implements device actions on top of DevicePolicyManager. Locking calls lockNow and then writes a
 * lock message to the event log. Reboot is always rejected, and the action set reports itself as
 * unsupported.
 */
package device.control;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.google.inject.Inject;

import app.agent2.SdCardMountProvider;
import app.prefs.PreferenceKeys;
import eventlog.EventLogger;

public class DevicePolicyLockCommand extends SeLinuxDeviceActions {

    protected final DevicePolicyManager devicePolicyManager;

    private final SdCardMountProvider sdCardMountProvider;

    @Inject
    public DevicePolicyLockCommand(final Context context,
                                   final DevicePolicyManager devicePolicyManager,
                                   final EventLogger eventLog,
                                   final SdCardMountProvider sdCardMountProvider) {
        super(eventLog, context);
        this.devicePolicyManager = devicePolicyManager;
        this.sdCardMountProvider = sdCardMountProvider;
    }

    @Override
    public void lockScreen() throws DeviceActionException {
        // The screen is locked before the event is logged, so if lockNow throws, no log entry is
        // written.
        devicePolicyManager.lockNow();
        // log the lock message
        String logMessage = getContext().getString(PreferenceKeys.LOCK_MESSAGE);
        // The logged text is the string resource looked up through the context for
        // PreferenceKeys.LOCK_MESSAGE.
        getEventLog().logInfo(logMessage);
    }

    @Override
    public boolean isSupported() {
        // Returns false unconditionally, whatever the device state.
        return false;
    }

    @Override
    public void reboot2(final String message) throws DeviceActionException {
        // Every reboot request ends in DeviceActionException.
        throw new DeviceActionException("Not supported", null);
    }

    @Override
    public boolean isDeviceOwnerOnly() {
        // True exactly when the SD card mount provider reports a mount as present.
        return sdCardMountProvider.getSdCardMount().isPresent();
    }
}
