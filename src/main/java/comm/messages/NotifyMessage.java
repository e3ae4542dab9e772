/*
 * Carries a notification as comm message type 32: a NotifyType, a source string and a key-value
 * payload. writeBody writes the type's integer as a count, then the source, then the payload
 * serialized into one string, and readBody reads them back in that order. The log constructors
 * fill the payload keys log, type and event. The other constructors copy a given store or put a
 * single key.
 */
package comm.messages;

import app.serial.SerialBuffer;
import app.util2.KeyValueStore;

import java.io.IOException;

import net.quaritor.comm.CommMsg;

public class NotifyMessage extends CommMsg
{
    private final KeyValueStore payload = new KeyValueStore();

    private static final int LOG_TYPE = 2;

    private NotifyType type;
    private String source;

    public NotifyMessage(String logText, String source, LogEventType eventType)
    {
        // The notification type defaults to EVENT_LOG.
        this(logText, source, eventType, NotifyType.EVENT_LOG);
    }

    public KeyValueStore getDestination()
    {
        return payload;
    }

    String getSource()
    {
        return source;
    }

    public NotifyType getType()
    {
        return type;
    }

    @Override
    protected boolean readBody(SerialBuffer sb) throws IOException
    {
        // An unknown type code leaves type null, because NotifyType.fromInt returns null for codes
        // it does not have.
        type = NotifyType.fromInt(sb.readCount());
        source = sb.readString();
        // The payload is parsed into the existing store instead of replacing it.
        payload.parse(sb.readString());
        return true;
    }

    @Override
    protected boolean writeBody(SerialBuffer sb) throws IOException
    {
        sb.writeCount(type.toInt());
        sb.writeString(source);
        sb.writeString(payload.serialize());
        return true;
    }

    @Override
    public String toString()
    {
        return "CommNotifyMsg [" + payload.serialize() + "]";
    }

    public NotifyMessage(String message, String source, LogEventType code, NotifyType type)
    {
        super(32);
        this.type = type;
        this.source = source;

        payload.putString("log", message);
        // The type key is fixed to 2 here; the next constructor takes it as a parameter instead.
        payload.putInteger("type", LOG_TYPE);
        payload.putInteger("event", code.toInt());
    }

    public NotifyMessage(String message, String source, LogEventType code, NotifyType type, int logType)
    {
        super(32);
        this.type = type;
        this.source = source;

        payload.putString("log", message);
        payload.putInteger("type", logType);
        payload.putInteger("event", code.toInt());
    }

    public NotifyMessage(String source, KeyValueStore body, NotifyType type)
    {
        super(32);
        this.type = type;
        this.source = source;
        payload.putAll(body);
    }

    public NotifyMessage(String key, String val, String source, NotifyType type)
    {
        super(32);
        this.type = type;
        this.source = source;

        payload.putString(key, val);
    }
}
