/*
 * Answers a request by first sending the collected data of every active collector as
 * BT_DEVICE_STATS messages, then returning the request itself as the response.
 */
package comm.messages;

import app.collection.DataCollectionController;

import com.google.inject.Inject;

import java.io.IOException;

public class BtDeviceStatsSender extends CollectedDataSender {

  /**
   * Same controller handed to the superclass; used here to list the active collectors.
   */
  private final DataCollectionController commSender2;

  @Inject
  BtDeviceStatsSender(CommMessageSender commSender, DataCollectionController commSender2) {
    super(commSender, commSender2);
    this.commSender2 = commSender2;
  }

  @Override
  public void handle(BinaryMessage message) throws IOException {
    sendCollected(commSender2.getActiveCollectors(), BinaryMessageType.BT_DEVICE_STATS);
    completeAndSend(message);
  }
}
