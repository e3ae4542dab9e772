package app.messagebus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MessageDispatchers {
    private static final Logger log = LoggerFactory.getLogger(MessageDispatchers.class);

    private MessageDispatchers() {
    }

    /**
     * Returns {@link MessageDispatcher} that safely dispatches message
     * to all subscribers without propagating error back.
     * <p>
     * The difference between {@link #strictDispatcher()} and safe one is
     * that the latter logs a {@link MessageDeliveryException} thrown by a receiver
     * and continues with the remaining receivers.
     *
     * @return dispatcher that does not throws exceptions during message dispatching
     */
    public static MessageDispatcher safeDispatcher() {
        return new MessageDispatcher() {
            @Override
            public void dispatch(Message2 message, Iterable<? extends MessageReceiver> receivers) {
                for (MessageReceiver receiver : receivers) {
                    try {
                        receiver.receive(message);
                    } catch (MessageDeliveryException e) {
                        log.error("Received exception while sending message", e);
                        // Continue with other receivers
                    }
                }
            }
        };
    }

    /**
     * Returns {@link MessageDispatcher} that immediately stops propagating message
     * to other subscribers if one of them throws {@link MessageDeliveryException}.
     *
     * @return strict dispatcher
     */
    public static MessageDispatcher strictDispatcher() {
        return new MessageDispatcher() {
            @Override
            public void dispatch(Message2 message, Iterable<? extends MessageReceiver> receivers) throws MessageDeliveryException {
                // Stops at the first failure; receivers before it have already handled the
                // message, and later ones never see it.
                for (MessageReceiver receiver : receivers) {
                    receiver.receive(message);
                }
            }
        };
    }

    /**
     * The dispatcher of a send that names none: the strict one, so a failure reaches the sender.
     *
     * @return strict dispatcher
     */
    public static MessageDispatcher defaultDispatcher() {
        return strictDispatcher();
    }

    public static MessageDispatcher getDefault() {
        return defaultDispatcher();
    }
}
