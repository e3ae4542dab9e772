/*
 * Guice-bound CollectionTaskFactory that builds each CollectionTask with one shared
 * DataCollectionStorage and the executor marked with ExecutorQualifier.
 */
package app.collection;

import java.util.concurrent.Executor;

import javax.inject.Inject;

import executors.ExecutorQualifier;

public class CollectorFactoryImpl implements CollectionTaskFactory {
    private final DataCollectionStorage dataStore;
    private final Executor executor;


    @Inject
    CollectorFactoryImpl(final DataCollectionStorage dataStore,
                         @ExecutorQualifier final Executor executor) {
        this.dataStore = dataStore;
        this.executor = executor;
    }
    @Override
    public CollectionTask create(ItemRuleKey item, CollectorBase collector, long endTime) {
        // Each call returns a new task; endTime is passed on unchanged.
        return new CollectionTask(executor, item, collector, dataStore, endTime);
    }


}
