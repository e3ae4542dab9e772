/*
 * SeLinuxDeviceActions variant that reboots through the Knox PasswordPolicy and answers
 * isDeviceOwnerOnly from the Knox DeviceInventory external capacity. A runtime error during reboot
 * becomes a DeviceActionException, the type DeviceActionScheduler catches.
 */
package device.control;

import android.content.Context;

import com.google.inject.Inject;
import com.samsung.android.knox.deviceinfo.DeviceInventory;
import com.samsung.android.knox.devicesecurity.PasswordPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eventlog.EventLogger;

public class KnoxDeviceRebooter extends SeLinuxDeviceActions {

    private static final Logger LOG = LoggerFactory.getLogger(KnoxDeviceRebooter.class);

    private final PasswordPolicy passwordPolicy;

    private final DeviceInventory deviceInventory;

    @Inject
    public KnoxDeviceRebooter(EventLogger eventLogger, Context context, DeviceInventory deviceInventory, PasswordPolicy passwordPolicy) {
        super(eventLogger, context);
        this.deviceInventory = deviceInventory;
        this.passwordPolicy = passwordPolicy;
    }

    @Override
    public void reboot2(String reason) throws DeviceActionException {
        LOG.debug("rebooting device");
        try {
            passwordPolicy.reboot(reason);
        } catch (RuntimeException exception) {
            throw new DeviceActionException("Failed to reboot", exception);
        }
    }

    @Override
    public boolean isDeviceOwnerOnly() {
        try {
            // True only when the reported external capacity is above zero; a failing query logs a
            // warning and yields false. KnoxWipeHandler uses this result to choose its wipe
            // branch.
            return deviceInventory.getTotalCapacityExternal() > 0;
        } catch (RuntimeException exception) {
            LOG.warn("Failed to check if there is an external storage present", exception);
            return false;
        }
    }
}
