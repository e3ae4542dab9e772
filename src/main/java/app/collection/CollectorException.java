package app.collection;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Exception thrown by a collector object in case of failure in the collection of data from the
 * designated source.
 */
public class CollectorException extends MobiControlException {

    /**
     * For failures described only by a message.
     */
    public CollectorException(String message) {
        super(message);
    }

    /**
     * Wraps an underlying failure as the cause.
     */
    public CollectorException(Throwable cause) {
        super(cause);
    }
}
