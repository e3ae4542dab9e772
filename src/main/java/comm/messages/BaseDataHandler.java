/*
 * Abstract base for handlers of incoming binary messages: subclasses implement handle, and the
 * shared helpers below send replies through the injected sender.
 */
package comm.messages;

import app.collection.DataCollectionController;
import app.serial.SerialBuffer;

import java.io.IOException;

public abstract class BaseDataHandler {
  private final CommMessageSender commSender;

  BaseDataHandler(CommMessageSender commSender) {
    this.commSender = commSender;
  }

  public abstract void handle(BinaryMessage message) throws IOException;

  /**
   * Reads from the buffer start an item id, a timestamp, one skipped count and, only when hasSize
   * is set, a record count (otherwise 0), then purges that item's data and replies.
   */
  protected void purgeCollected(DataCollectionController dataCollectionEngine, BinaryMessage message, boolean hasSize) throws IOException {
    SerialBuffer b = message.getBuffer();
    b.setPosition(0);
    int itemId = b.readCount();
    long timeStamp = b.readLong();
    b.readCount();
    int recCount = 0;
    if (hasSize) {
      recCount = b.readCount();
    }
    dataCollectionEngine.purgeData(itemId, recCount, timeStamp);
    completeAndSend(message);
  }
  
  protected void sendResponse(BinaryMessage message) {
    commSender.send(message);
  }

  /**
   * Only requests get a reply: the same message object is flagged as a response and sent back,
   * while non-requests are dropped.
   */
  protected void completeAndSend(BinaryMessage message) {
    message.getDestination();
    if (message.isRequest()) {
      message.setResponseFlag();
      sendResponse(message);
    }
  }
}
