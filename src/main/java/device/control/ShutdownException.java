/*
 * MobiControlException raised when a shutdown attempt fails, keeping the underlying cause.
 */
package device.control;

import net.quaritor.mobicontrol.MobiControlException;

public class ShutdownException extends MobiControlException{
    public ShutdownException(String message, Throwable cause) {
        super(message, cause);
    }
}
