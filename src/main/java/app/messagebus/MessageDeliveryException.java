package app.messagebus;

/**
 * An error signaling the {@link MessageReceiver} has failed to process the {@link Message2}
 * posted to the {@link MessageBus} and the error cannot be handled by {@link MessageReceiver}.
 */
public class MessageDeliveryException extends Exception {
    /**
     * The message becomes the cause's toString; dispatchers catch this type to decide whether
     * delivery continues.
     */
    public MessageDeliveryException(Throwable cause) {
        super(cause);
    }

    public MessageDeliveryException(String message, Throwable cause) {
        super(message, cause);
    }
}
