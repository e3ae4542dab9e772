/*
 * Defines comm message type 0 with an empty body, so reading and writing report success without
 * touching the buffer. Instances are created through the dependency injection constructor.
 */
package comm.messages;

import app.serial.SerialBuffer;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.CommMsg;

public class NullMessage extends CommMsg
{
    // Invoked by dependency injection system
    @Inject
    public NullMessage()
    {
        super(0);
    }

    @Override
    public String toString()
    {
        return "[CommNullMsg]";
    }

    @Override
    protected boolean readBody(SerialBuffer sb) throws IOException
    {
        return true;
    }

    @Override
    protected boolean writeBody(SerialBuffer sb) throws IOException
    {
        return true;
    }
}
