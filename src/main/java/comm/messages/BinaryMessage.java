/*
 * Wraps a typed block of raw bytes as comm message type 33, whose body is the BinaryMessageType id
 * written as a count followed by the payload buffer. Handlers read the payload through getBuffer.
 * getDestination swaps in an empty buffer so a reply can be written into a fresh payload.
 */
package comm.messages;

import app.serial.SerialBuffer;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.CommMsg;

public class BinaryMessage extends CommMsg
{
    private SerialBuffer buffer = new SerialBuffer();
    private BinaryMessageType messageType;

    public BinaryMessage(int type)
    {
        super(33);
        messageType = BinaryMessageType.fromInt(type);
    }

    /*
    Intended only for resetting buffer before writing into it
     */
    void getDestination()
    {
        buffer = new SerialBuffer();
    }

    public SerialBuffer getBuffer()
    {
        return buffer;
    }

    public BinaryMessageType getMessageType()
    {
        return messageType;
    }

    @Override
    protected boolean readBody(SerialBuffer serialBuffer) throws IOException
    {
        // The type id is read before the payload, and any id with no constant becomes
        // BT_UNKNOWN_DATA. The rest of the incoming buffer is then copied as the payload.
        messageType = BinaryMessageType.fromInt(serialBuffer.readCount());
        buffer = serialBuffer.copyBuffer();
        return true;
    }

    @Override
    protected boolean writeBody(SerialBuffer serialBuffer) throws IOException
    {
        serialBuffer.writeCount(messageType.getId());
        serialBuffer.writeBufferContent(buffer);
        return true;
    }

    @Override
    public String toString()
    {
        return String.format("BinaryMessage[%s]", messageType.toString());
    }

    @Inject
    public BinaryMessage()
    {
        // This constructor leaves messageType unset until readBody assigns it.
        super(33);
    }
}
