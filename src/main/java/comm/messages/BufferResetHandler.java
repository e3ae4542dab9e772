/*
 * Rewinds an incoming binary message's payload buffer to its start, then completes and sends the
 * message back through the base handler.
 */
package comm.messages;

import com.google.inject.Inject;

public class BufferResetHandler extends BaseDataHandler
{
    @Inject
    BufferResetHandler(CommMessageSender sender)
    {
        super(sender);
    }

    @Override
    public void handle(BinaryMessage binaryMessage)
    {
        binaryMessage.getBuffer().rewind();
        completeAndSend(binaryMessage);
    }
}
