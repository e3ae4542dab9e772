package app.messagebus;

/**
 * A message the bus could not deliver. Unchecked: some senders catch it, most let it pass.
 */
public class MessageBusException extends RuntimeException {
    @SuppressWarnings("unused")
    public MessageBusException(String msg) {
        super(msg);
    }

    /**
     * The message becomes the cause's toString, or null for a null cause.
     */
    public MessageBusException(Throwable e) {
        super(e);
    }

    public MessageBusException(String msg, Throwable e) {
        super(msg, e);
    }
}
