/*
 * Answers a device statistics request by sending the engine's TEM items as TEM_DEVICE_STATS
 * records, then completing and sending the request message itself. Each record header carries the
 * rule id after the base header fields.
 */
package comm.messages;

import app.collection.DataCollectionController;
import app.serial.SerialBuffer;
import app.telemetry.CollectedDataRecord;

import com.google.inject.Inject;

import java.io.IOException;

/**
 * Handles incoming device statistics (TEM) request packet from the server.
 */
public class DeviceStatsHandler extends CollectedDataSender
{

    private final DataCollectionController dataCollectionEngine2;

    @Inject
    DeviceStatsHandler(CommMessageSender sender, DataCollectionController engine)
    {
        super(sender, engine);
        dataCollectionEngine2 = engine;
    }

    @Override
    public void handle(final BinaryMessage binaryMessage) throws IOException
    {
        // The collected records are sent before the request's own reply goes out.
        sendCollected(dataCollectionEngine2.getTemItems(), BinaryMessageType.TEM_DEVICE_STATS);

        completeAndSend(binaryMessage);
    }

    @Override
    protected void writeRecordHeader(SerialBuffer serialBuffer, CollectedDataRecord dataRecord, int recordId)
    {
        super.writeRecordHeader(serialBuffer, dataRecord, recordId);
        // Appended after the superclass header fields, so the receiver reads the rule id last in
        // each header.
        serialBuffer.writeCount(dataRecord.getRuleId());
    }
}
