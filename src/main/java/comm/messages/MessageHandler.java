package comm.messages;

import net.quaritor.comm.CommClient;
import net.quaritor.comm.CommMsg;

/**
 * Template for message handlers
 *
 * @param <T> message type parameter
 */
public interface MessageHandler<T extends CommMsg>
{

    /**
     * Handles {@link CommMsg} object
     *
     * @param message the {@link CommMsg} object to handle.
     * @param client  the {@link CommClient.Full} which sent the given {@link CommMsg}
     */
    void handle(T message, CommClient.Full client);
}
