package comm.messages;

import app.serial.SerialBuffer;

import com.google.inject.Inject;

import net.quaritor.comm.CommMsg;

/**
 * Keep-alive message with comm type 3 and an empty body. Reading and writing always succeed.
 */
public final class PulseMessage extends CommMsg
{
    /**
     * Use dependency injection to create an instance of {@link PulseMessage}.
     */
    @Inject
    public PulseMessage()
    {
        super(3);
    }

    @Override
    protected boolean readBody(SerialBuffer sb)
    {
        // This message doesn't have any properties to read.
        return true;
    }

    @Override
    protected boolean writeBody(SerialBuffer sb)
    {
        // This message doesn't have any properties to write.
        return true;
    }

    @Override
    public String toString()
    {
        return "CommPulseMsg";
    }
}
