package comm.messages;

import app.serial.SerialBuffer;
import app.util2.KeyValueStore;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.quaritor.comm.CommMsg;

/**
 * The server's result message (type 21): the result code of the agent's last request (read as a
 * {@link SyncResult}) and optional extra data, such as the SSO address, as key=value pairs.
 */
public class CommErrorMsg extends CommMsg {

    public static final int MESSAGE_TYPE = 21;

    private int resultCode;

    private final Map<String, String> extraData = new LinkedHashMap<>();

    @Inject
    public CommErrorMsg() {
        super(MESSAGE_TYPE);
    }

    /**
     * The result code the server sends.
     */
    public int getDestination() {
        return resultCode;
    }

    public void setDestination(final int resultCode) {
        this.resultCode = resultCode;
    }

    public Map<String, String> getExtraData() {
        return extraData;
    }

    @Override
    protected boolean readBody(final SerialBuffer buffer) throws IOException {
        resultCode = buffer.readCount();
        extraData.clear();
        if (buffer.remaining() > 0) {
            final KeyValueStore store = new KeyValueStore(buffer.readString());
            for (final String key : store.getMap().keySet()) {
                extraData.put(key, store.getString(key));
            }
        }
        return true;
    }

    @Override
    protected boolean writeBody(final SerialBuffer buffer) throws IOException {
        buffer.writeCount(resultCode);
        final KeyValueStore store = new KeyValueStore();
        for (final Map.Entry<String, String> entry : extraData.entrySet()) {
            store.putString(entry.getKey(), entry.getValue());
        }
        buffer.writeString(store.serialize());
        return true;
    }

    @Override
    public String toString() {
        return "CommErrorMsg[code=" + resultCode + ", " + super.toString() + "]";
    }
}
