package comm.messages;

/**
 * Base interface for methods which can fix subscriber issues.
 */
public interface SubscriberFix {

    /**
     * Fixes issue.
     * <p>
     * Implementations of this method should perform specific actions according to issue type
     * in order to fix it.
     *
     * @throws SubscriberFixException if an error occurs
     */
    void fix() throws SubscriberFixException;
}
