package app.messagebus;

public class MessageBusException extends Exception {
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
