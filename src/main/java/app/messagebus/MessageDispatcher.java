package app.messagebus;

/**
 * {@link MessageDispatcher} is responsible for the delivery of {@link Message2} objects to the
 * corresponding {@link MessageReceiver} instances.
 * <p>
 * A dispatcher can be strict or safe: in strict mode, if error occurs while processing a
 * message, the message is not propagated to the receivers that have not already received the
 * message and the error is thrown to the caller.
 * <p>
 * If a safe dispatcher is used, the dispatcher will try to propagate a message through all message
 * receivers and it logs the errors instead of throwing them.
 */
public interface MessageDispatcher {
    /**
     * Dispatches of {@link Message2} to its specific {@link MessageReceiver}
     * @param message the message
     * @param messageReceivers collection of {@link MessageReceiver}
     * @throws MessageDeliveryException if dispatching does not succeed
     */
    void dispatch(Message2 message, Iterable<? extends MessageReceiver> messageReceivers) throws MessageDeliveryException;
}
