/*
 * SELinux device actions for Sony that only add a debug log before the parent's reboot.
 */
package device.control;

import android.content.Context;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eventlog.EventLogger;

public class SonyRebootDevice extends SeLinuxDeviceActions {
    private static final Logger LOG = LoggerFactory.getLogger(SonyRebootDevice.class);

    @Inject
    public SonyRebootDevice(Context context, EventLogger eventLogger) {
        super(eventLogger, context);
    }

    @Override
    public void reboot2(String reason) throws DeviceActionException {
        LOG.debug("Rebooting the device...");
        // The reason is passed through unchanged, and any DeviceActionException comes from the
        // parent.
        super.reboot2(reason);
    }
}
