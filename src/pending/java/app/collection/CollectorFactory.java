/*
 * Task factory that gives each collector an AsyncCollectionTask, built from the shared polling
 * store, database helper and executor together with the key and retention time the caller
 * supplies.
 */
package app.collection;

import com.google.inject.Inject;

import app.database.DatabaseHelper;

import executors.ExecutorQualifier;

import java.util.concurrent.Executor;

public class CollectorFactory implements CollectionTaskFactory  {

    private final DataCollectionStorage pollingStore;
    private final DatabaseHelper dispatcher;
    private final Executor executor;

    @Inject
    public CollectorFactory(final DataCollectionStorage pollingStore,
                            final DatabaseHelper dispatcher,
                            @ExecutorQualifier final Executor executor) {

        this.pollingStore = pollingStore;
        this.dispatcher = dispatcher;
        this.executor = executor;
    }

    @Override
    public AsyncCollectionTask create(ItemRuleKey key, CollectorBase task, long retentionTime) {
        // The return type narrows create to AsyncCollectionTask.
        return new AsyncCollectionTask(executor, key, task, pollingStore, retentionTime, dispatcher);
    }
}
