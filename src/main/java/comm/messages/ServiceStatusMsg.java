/*
 * Builds a service status message whose body carries a service id. The String constructor
 * delegates with message type 45 and then sets the id, while the int constructor passes the type
 * to CommMsg and clears the request flag. readBody takes the id as one plain string, while
 * writeBody writes the id as KeyValueStore text under key ID, followed by an empty buffer.
 */
package comm.messages;

import com.google.inject.Inject;

import app.serial.SerialBuffer;
import app.util2.KeyValueStore;
import net.quaritor.comm.CommMsg;

import java.io.IOException;

public class ServiceStatusMsg extends CommMsg
{
    // fields ....................................................................................
    private static final String CMD_KEY = "Cmd";
    private static final String STATUS_KEY = "Status";
    private static final String MSG_KEY = "Msg";

    private String serviceId;

    // construction ..............................................................................
    @Inject
    public ServiceStatusMsg (int messageType)
    {
        super (messageType);
        clearRequestFlag ();
    }

    // methods ...................................................................................

    public void buildStatusJson (int status, String cmd, String msg)
    {
        KeyValueStore kvs = new KeyValueStore ();
        // Status is always put; Cmd and Msg are added only when their arguments are non-null.
        kvs.putInteger (STATUS_KEY, status);

        if (cmd != null)
        {
            kvs.putString (CMD_KEY, cmd);
        }

        if (msg != null)
        {
            kvs.putString (MSG_KEY, msg);
        }
    }

    @Override
    protected boolean readBody (SerialBuffer sb) throws IOException
    {
        serviceId = sb.readString ();

        return true;
    }

    @Override
    protected boolean writeBody (SerialBuffer sb) throws IOException
    {
        KeyValueStore kvs = new KeyValueStore ();
        kvs.putString ("ID", serviceId);
        String buf = kvs.toString ();
        sb.writeString (buf);
        SerialBuffer emptyBuffer = new SerialBuffer ();
        emptyBuffer.rewind ();
        sb.writeBufferCopy (emptyBuffer);

        return true;
    }

    @Override
    public String toString ()
    {
        return "CommSotiServiceStatusMsg";
    }

    @Inject
    public ServiceStatusMsg (String id)
    {
        this (45);
        serviceId = id;
    }
}
