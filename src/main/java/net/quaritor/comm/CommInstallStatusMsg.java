/*
 * Builds and parses an install-status message of type 26: a key/value record carrying the status
 * ID, followed by a run of report strings. A sender constructs it with a status ID and calls
 * addReport once per feature report; writeBody then emits the ID record and every report. A
 * receiver's readBody rebuilds the ID and the report list from a buffer. getReportMessages returns
 * the list object itself, so callers see later changes to it.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import policy.feature.FeatureReportDescriptor;
import app.serial.SerialBuffer;
import app.util2.KeyValueStore;
import app.util2.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommInstallStatusMsg extends CommMsg {
    private static final Logger LOG = LoggerFactory.getLogger(CommInstallStatusMsg.class);

    private String statusId;
    private final List<String> reportMessages;

    @Inject
    public CommInstallStatusMsg(String statusId) {
        super(26);
        clearRequestFlag();
        reportMessages = new ArrayList<>();
        this.statusId = statusId;
    }

    /**
     * Starts from the report's extras when they are non-empty, so those keys travel with the
     * report, then adds the fixed payload keys. ContainerId is added only when present. Each call
     * appends exactly one serialized string, and duplicate reports are kept.
     */
    public void addReport(FeatureReportDescriptor report) {
        KeyValueStore kvStore = new KeyValueStore();
        String extras = report.getExtras();
        if (!StringUtils.isNullOrEmpty(extras)) {
            kvStore = new KeyValueStore(extras);
        }
        kvStore.putInteger("PayloadType", report.getPayloadTypeId());
        kvStore.putString("PayloadId", report.getPayloadId());
        kvStore.putString("PayloadCmd", report.getPayloadCommand());
        kvStore.putInteger("Error", report.getFeatureStatus().getCode());
        kvStore.putString("Param", report.getParam());
        String containerId = report.getContainerId();
        if (!StringUtils.isNullOrEmpty(containerId)) {
            kvStore.putString("ContainerId", containerId);
        }
        reportMessages.add(kvStore.toString());
    }

    public List<String> getReportMessages() {
        return reportMessages;
    }

    @Override
    protected boolean readBody(SerialBuffer buffer) throws IOException {
        // Only the ID key is taken from the leading key/value record.
        statusId = new KeyValueStore(buffer.readString()).getString("ID");
        // Reads one count field and discards it before the report strings.
        buffer.readCount();
        reportMessages.clear();
        String reportMessage;
        boolean done = false;
        // Reads report strings until the buffer runs out.
        do {
            try {
                reportMessage = buffer.readString();
                reportMessages.add(reportMessage);
            } catch (IOException e) {
                // An IOException from readString ends the loop rather than failing the read, so
                // every string read before it is kept and the method still returns true.
                LOG.debug("Caught IOException: {}", e.getMessage());
                done = true;
            }
        } while (!done);
        return true;
    }

    @Override
    protected boolean writeBody(SerialBuffer buffer) throws IOException {
        KeyValueStore body = new KeyValueStore();
        body.putString("ID", statusId);
        buffer.writeString(body.toString());
        // Reports are written into a separate buffer, which is rewound and then copied in after
        // the ID record.
        SerialBuffer tempBuffer = new SerialBuffer();
        for(String reportMessage : reportMessages) {
            tempBuffer.writeString(reportMessage);
        }
        tempBuffer.rewind();
        buffer.writeBufferCopy(tempBuffer);
        return true;
    }

    @Override
    public String toString() {
        return "[pack]CommInstallStatusMsg{" +
                "reportMessageList=" + reportMessages +
                '}';
    }
}
