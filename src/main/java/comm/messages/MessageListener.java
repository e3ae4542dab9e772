package comm.messages;

import net.quaritor.comm.CommMsg;

/**
 * Implement this to get inbound messages.
 *
 */
public interface MessageListener
{
    /**
     * Communication engine calls this method back for every inbound message it receives.
     *
     * @param msg the received message.
     */
    void onMessage(CommMsg msg);
}
