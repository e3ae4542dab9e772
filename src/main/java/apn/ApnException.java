/*
 * Base exception for APN operations, carrying a message and, optionally, the underlying cause.
 */
package apn;

import net.quaritor.mobicontrol.MobiControlException;

public class ApnException extends MobiControlException {

    public ApnException(String message) {
        super(message);
    }

    public ApnException(String message, Throwable cause) {
        super(message, cause);
    }
}
