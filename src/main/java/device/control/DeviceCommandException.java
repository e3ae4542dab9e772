/*
 * MobiControlException subtype for device command failures, built from a message and the cause it
 * wraps.
 */
package device.control;

import net.quaritor.mobicontrol.MobiControlException;

public class DeviceCommandException extends MobiControlException {

    public DeviceCommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
