package app.collection;

import app.database.DatabaseHelper;

import executors.ExecutorQualifier;
import app.sqlite.TransactionException;
import app.telemetry.CollectedDataRecord;

import java.util.concurrent.Executor;

/**
 * Collection task whose handling of {@code onDataCollected(CollectedDataRecord)} is performed
 * in the database dispatcher queue.
 */
public class AsyncCollectionTask extends CollectionTask {

    private final DatabaseHelper dispatcher;

    public AsyncCollectionTask(@ExecutorQualifier Executor executor,
                               ItemRuleKey key,
                               CollectorBase taskFactory,
                               DataCollectionStorage pollingStore,
                               long retentionTime,
                               DatabaseHelper dispatcher) {
        super(executor, key, taskFactory, pollingStore, retentionTime);
        this.dispatcher = dispatcher;
    }

    /**
     * Passes the record to the {@code super} handler; runs on the dispatcher's executor.
     *
     * @param  collectedRecord data to be delivered to the {@code super}.
     * @throws TransactionException if the {@code super} handler fails to store the record.
     */
    private void deliverOnExecutor(CollectedDataRecord collectedRecord) throws TransactionException {
        // Runs on the dispatcher's executor, not on the thread that collected the record.
        super.onDataCollected(collectedRecord);
    }

    /**
     * Collects once on the current thread, then starts the task.
     */
    @Override
    public void start() {
        // One collection runs on the calling thread before super.start().
        collect();
        super.start();
    }

    /**
     * Hands the record to the database dispatcher's executor, which delivers it to the
     * {@code super} handler.
     *
     * @param collectedRecord data to be delivered to the {@code super}.
     */
    @Override
    public synchronized void onDataCollected(CollectedDataRecord collectedRecord) {
        // The lock only covers handing the record off; the store write happens later on the
        // dispatcher's executor, in the order that executor runs its tasks.
        dispatcher.getExecutor().execute(() -> deliverOnExecutor(collectedRecord));
    }
}
