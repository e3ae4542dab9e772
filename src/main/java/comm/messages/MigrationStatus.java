package comm.messages;

import com.google.inject.Inject;

import app.serial.SerialBuffer;
import net.quaritor.comm.CommMsg;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class MigrationStatus extends CommMsg {

    private static final int EXTRA_DATA_FLAG = 0x02;

    private int errorCode;
    private int extraCode;
    private final Map<String, String> extraData;

    @Inject
    public MigrationStatus() {
        super(21);
        this.errorCode = 0;
        this.extraData = new HashMap<>(0);
    }

    public int getDestination() {
        return errorCode;
    }

    public Map<String, String> getExtraData() {
        return extraData;
    }

    @Override
    protected boolean readBody(final SerialBuffer buffer) throws IOException {
        this.errorCode = buffer.readCount();
        if (buffer.hasIntAvailable()) {
            this.extraCode = buffer.readCount();
        }
        if (buffer.hasIntAvailable()) {
            String extraDataString = buffer.readString();
            // Extra data is a '|' separated list of key/value pairs
            StringTokenizer tokenizer = new StringTokenizer(extraDataString, "|");
            int pairCount = tokenizer.countTokens() / 2;
            for (int i = 0; i < pairCount; i++) {
                extraData.put(tokenizer.nextToken(), tokenizer.nextToken());
            }
        }
        return true;
    }

    @Override
    protected boolean writeBody(final SerialBuffer buffer) throws IOException {
        buffer.writeCount(errorCode);
        if (extraCode != 0) {
            buffer.writeCount(extraCode);
        }
        return true;
    }

    @Override
    public String toString() {
        String retVal = "CommErrorMsg msg[21] ";
        retVal += " {errorCode=" + errorCode + "{" + SyncResult.getErrorFromCode(errorCode) + "},";
        retVal += "{extraCode=" + extraCode + "}";
        if (!extraData.isEmpty()) {
            retVal += "{extraData=" + extraData + "}";
        }
        return retVal;
    }
}
