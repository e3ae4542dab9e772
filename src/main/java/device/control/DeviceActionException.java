/*
 * Exception carrying a message and the underlying cause when a device action such as lock or
 * reboot fails.
 */
package device.control;

import net.quaritor.mobicontrol.MobiControlException;

public class DeviceActionException extends MobiControlException {

    public DeviceActionException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
