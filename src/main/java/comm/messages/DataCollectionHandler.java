/*
 * Handles a message by purging the collected data of the item it names, then acknowledging it if
 * it was a request.
 */
package comm.messages;

import app.collection.DataCollectionController;
import app.util2.Preconditions2;

import com.google.inject.Inject;

import java.io.IOException;

public class DataCollectionHandler extends BaseDataHandler {

  private final DataCollectionController dataCollectionEngine;

  @Inject
  DataCollectionHandler(CommMessageSender commSender, DataCollectionController dataCollectionEngine) {
    super(commSender);
    Preconditions2.checkNotNullWithMessage(dataCollectionEngine, "dataCollectionEngine parameter can't be null.");
    this.dataCollectionEngine = dataCollectionEngine;
  }

  @Override
  public void handle(BinaryMessage message) throws IOException {
    // hasSize is false, so no record count is read and purgeData receives 0 as the count.
    purgeCollected(dataCollectionEngine, message, false);
  }
}
