package device.snapshot;

/**
 * Implement this interface to provide data for LockscreenMessageItem
 */
public interface LockscreenMessageSource {

    /**
     * Returns the message to send. A null return is sent as an empty string.
     */
    String readMessage();
}
