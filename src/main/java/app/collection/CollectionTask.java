/*
 * Collection task that, once a collector has produced a record, stores it and then prunes older
 * records for the same item and rule using the configured retention time.
 */
package app.collection;

import java.util.concurrent.Executor;

import executors.ExecutorQualifier;
import app.telemetry.CollectedDataRecord;

/**
 * Collection task that stores collected data and prunes old records.
 *
 */
public class CollectionTask extends CollectorTask {

    private final DataCollectionStorage storage;
    private final long retentionTime;

    CollectionTask(@ExecutorQualifier Executor executor, ItemRuleKey item, CollectorBase task,
                   DataCollectionStorage storage, long retentionTime) {
        super(executor, item, task);

        this.storage = storage;
        this.retentionTime = retentionTime;
    }

    @Override
    protected void onDataCollected(CollectedDataRecord item) {
        // Inserting first means the new row is counted when the prune threshold is checked.
        storage.insert(item);
        storage.deleteOldRecords(item, retentionTime);
    }
}
