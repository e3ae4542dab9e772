/*
 * Exception raised when a subscriber fix fails, carrying a message and optionally the underlying
 * cause.
 */
package comm.messages;

import net.quaritor.mobicontrol.MobiControlException;

public class SubscriberFixException extends MobiControlException {
    public SubscriberFixException(String message) {
        super(message);
    }

    public SubscriberFixException(String message, Throwable cause) {
        super(message, cause);
    }
}
