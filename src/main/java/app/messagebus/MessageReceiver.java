package app.messagebus;

/**
 * Receives messages from the {@link MessageBus}.
 */
public interface MessageReceiver {
    /**
     * Receive a target message
     * @param message the message
     * @throws MessageDeliveryException if MessageReceiver can not process the message
     */
    void receive(Message2 message) throws MessageDeliveryException;
}
