package net.quaritor.mobicontrol.admin;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * A device admin operation failed or is not supported on this device.
 */
public class DeviceAdminException extends MobiControlException {

    public DeviceAdminException(final String message) {
        super(message);
    }

    public DeviceAdminException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public DeviceAdminException(final Throwable cause) {
        super(cause);
    }
}
