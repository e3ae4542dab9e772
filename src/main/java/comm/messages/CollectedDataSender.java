/*
 * Packages collected telemetry records into outgoing binary messages. sendCollected reuses one
 * message per call: for each item with data it writes a header and the concatenated record bytes,
 * sends the message, then resets its buffer for the next item. RecordWriter does the byte copying,
 * and writeRecordHeader writes the timestamp, total size, item id and type ahead of it.
 */
package comm.messages;

import com.google.inject.Inject;

import app.collection.DataCollectionController;
import app.collection.ItemRuleKey;
import app.serial.SerialBuffer;
import app.telemetry.CollectedDataRecord;
import app.util2.DateUtils2;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CollectedDataSender extends BaseDataHandler {

  private final DataCollectionController dataCollectionEngine;

  private static final Logger LOG;

  static {
    Logger logger = LoggerFactory.getLogger(CollectedDataSender.class);
    LOG = logger;
  }

  @Inject
  public CollectedDataSender(CommMessageSender commMessageSender, DataCollectionController dataCollectionEngine) {
    super(commMessageSender);
    this.dataCollectionEngine = dataCollectionEngine;
  }

  /**
   * Items with an empty data list produce no message. dataLength is the sum of each record's
   * buffer limit, so records of 10 and 6 bytes give a header size of 16.
   */
  protected final void sendCollected(Iterable<? extends ItemRuleKey> collectedItems, BinaryMessageType subType) throws IOException {
    BinaryMessage message = new BinaryMessage(subType.getId());
    Iterator iterator = collectedItems.iterator();
    while (iterator.hasNext()) {
      ItemRuleKey item = (ItemRuleKey) iterator.next();
      SerialBuffer binary = message.getBuffer();
      List<CollectedDataRecord> itemData = this.dataCollectionEngine.getCollectedData(item);
      List<CollectedDataRecord> list =  itemData.isEmpty() ? (List) null : itemData;
      if (list != null) {
        LOG.info("item [{}] records [{}] will be sent to DS", Integer.valueOf(item.getItemId()), Integer.valueOf(list.size()));
        int dataLength = 0;
        Iterator dataIt = list.iterator();
        while (dataIt.hasNext()) {
          CollectedDataRecord dataRecord = (CollectedDataRecord) dataIt.next();
          dataLength += dataRecord.getData().getLimit();
        }
        // Item id and type in the header are taken from the first record only.
        writeRecordHeader(binary, list.get(0), dataLength);
        RecordWriter.writeRecords(recordWriter, binary, list);
        sendResponse(message);
        // Reset before the next item writes its header and data into the same message buffer.
        binary.reset();
      }
    }
  }

  /**
   * Shared instance handed to writeRecords; it holds no state of its own.
   */
  public static final RecordWriter recordWriter = new RecordWriter();

  /** Appends the raw data of each record to a buffer. */
  public static final class RecordWriter {
    public final static void writeRecords(RecordWriter writer, SerialBuffer binary, List records) throws IOException {
      writer.appendRecords(binary, records);
    }

    private final void appendRecords(SerialBuffer target, List<? extends CollectedDataRecord> records) throws IOException {
      Iterator iterator = records.iterator();
      while (iterator.hasNext()) {
        CollectedDataRecord record = (CollectedDataRecord) iterator.next();
        SerialBuffer itemData = record.getData();
        // Copies bytes 0 up to each record buffer's limit, independent of that buffer's current
        // position.
        target.writeBytesRange(itemData.getData(), 0, itemData.getLimit());
      }
    }

    private RecordWriter() {
    }
  }


  /**
   * Header layout: current time as a file-time long, total data size, item id, then record type
   * id.
   */
  protected void writeRecordHeader(SerialBuffer buffer, CollectedDataRecord collectedDataRecord, int overallDataSize) {
    buffer.writeLong(DateUtils2.toFileTime(System.currentTimeMillis()));
    buffer.writeCount(overallDataSize);
    buffer.writeCount(collectedDataRecord.getItemId());
    buffer.writeCount(collectedDataRecord.getType().id());
  }
}
