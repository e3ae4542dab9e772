package comm.messages;

import app.collection.DataCollectionController;
import app.util2.Preconditions2;

import com.google.inject.Inject;

import java.io.IOException;

/**
 * Purges the collected data that the server acknowledges (device statistics received); the
 * header carries a record count.
 */
public class DataCollectionHandler2 extends BaseDataHandler
{
    private final DataCollectionController dataCollectionEngine;

    @Inject
    public DataCollectionHandler2(CommMessageSender sender, DataCollectionController dataCollectionEngine)
    {
        super(sender);
        // Fails at construction time instead of failing on the first message.
        Preconditions2.checkNotNullWithMessage(dataCollectionEngine, "dataCollectionEngine parameter can't be null.");
        this.dataCollectionEngine = dataCollectionEngine;
    }

    @Override
    public void handle(BinaryMessage binaryMessage) throws IOException
    {
        this.purgeCollected(dataCollectionEngine, binaryMessage, true);
    }
}
