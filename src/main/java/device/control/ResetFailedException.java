package device.control;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * An exception that indicates the reset failed.
 */
public class ResetFailedException extends MobiControlException {

    /**
     * Create an instance of the exception with a message
     * @param message The message associated with this error.
     */
    public ResetFailedException(final String message) {
        // Keeps only a message. No cause is attached.
        super(message);
    }
}
