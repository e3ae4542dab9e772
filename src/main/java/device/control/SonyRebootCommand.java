/*
 * Reboots Sony devices through the Sony enterprise DevicePolicies API. It reuses the SELinux
 * device action base for its other actions.
 */
package device.control;

import android.content.Context;

import com.google.inject.Inject;
import com.sonymobile.enterprise.DevicePolicies;

import eventlog.EventLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SonyRebootCommand extends SeLinuxDeviceActions {
    private static final Logger LOGGER = LoggerFactory.getLogger(SonyRebootCommand.class);
    private final DevicePolicies devicePolicies;

    @Inject
    public SonyRebootCommand(final DevicePolicies devicePolicies,
                             final EventLogger eventLog,
                             final Context context) {
        super(eventLog, context);
        this.devicePolicies = devicePolicies;
    }

    @Override
    public void reboot2(final String message) {
        LOGGER.debug("Rebooting the device...");
        devicePolicies.reboot();
    }
}
