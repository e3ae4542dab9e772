package exceptions3;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Exception that wraps an underlying cause.
 */
public class WrappedException extends MobiControlException {
    /**
     * Passes the message and the cause unchanged to MobiControlException.
     */
    public WrappedException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
