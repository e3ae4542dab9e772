/*
 * Carries the state of one network connection as comm message type 1: its name, index, network
 * type and connected flag. readBody and writeBody use the same field order (string, byte, count,
 * boolean), and the wire format depends on that order matching. reset clears the fields so the
 * message can be reused for another connection index.
 */
package comm.messages;

import app.serial.SerialBuffer;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.CommMsg;

public class ConnectionInfoMessage extends CommMsg
{
    public static final int CONN_TYPE_NONE = 0;
    public static final int CONN_TYPE_WIFI = 1;
    public static final int CONN_TYPE_MOBILE = 2;
    public static final int CONN_TYPE_VPN = 3;
    public static final int CONN_TYPE_ROAMING = 4;
    public static final int CONN_TYPE_OTHER = 5;

    // Object properties

    private boolean connected;
    /**
     * -1 marks an unknown network type, outside the 0 to 5 range of the CONN_TYPE constants.
     */
    private int networkType = -1;
    private int connectionIndex = 0;
    private String connectionName = "";

    @Inject
    public ConnectionInfoMessage()
    {
        super(1);
    }

    public void setNetworkType(int nNetworkType)
    {
        networkType = nNetworkType;
    }

    /**
     * Restores the same defaults the field initializers give, except that connectionIndex takes
     * the supplied index.
     */
    public void reset(int nIndex)
    {
        connectionName = "";
        connectionIndex = nIndex;
        networkType = -1;
        connected = false;
    }

    @Override
    protected boolean readBody(SerialBuffer sb) throws IOException
    {
        connectionName = sb.readString();
        // The index is read with readByteValue, matching the writeByte used in writeBody.
        connectionIndex = sb.readByteValue();
        networkType = sb.readCount();
        connected = sb.readBoolean();
        return true;
    }

    @Override
    public int getMsgType()
    {
        return 1;
    }

    @Override
    protected boolean writeBody(SerialBuffer sb) throws IOException
    {
        sb.writeString(connectionName);
        sb.writeByte(connectionIndex);
        sb.writeCount(networkType);
        sb.writeBoolean(connected);
        return true;
    }

    @Override
    public String toString()
    {
        return "CommConnInfoMsg";
    }
}
