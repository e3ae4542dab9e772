/*
 * Links one item-rule key to one collector and runs that collector on an executor. When triggered,
 * it queues runCollection, which calls the collector, tags the result with the item and rule ids,
 * and passes records that hold data to the subclass's onDataCollected. onTriggered and
 * runCollection both synchronize on the task, so two runs of the same task never overlap.
 */
package app.collection;

import executors.ExecutorQualifier;

import app.schedule.Installable;

import app.telemetry.CollectedDataRecord;

import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a collector for a single item on the executor and hands over the collected data.
 */
public abstract class CollectorTask implements Installable {

    private static final Logger LOGGER = LoggerFactory.getLogger(CollectorTask.class);

    private final ItemRuleKey collectorItem;
    private final CollectorBase collector;
    private final Executor executor;

    CollectorTask(@ExecutorQualifier final Executor executor,
                  final ItemRuleKey collectorItem,
                  final CollectorBase collector) {
        this.collectorItem = collectorItem;
        this.collector = collector;
        this.executor = executor;
    }

    @Override
    public void onRemoved() {
        LOGGER.debug("[item: {}] - cleaning up", collectorItem);
        collector.start();
    }

    @Override
    public synchronized void onTriggered() {
        // Returns as soon as the run is queued; the collection itself runs on an executor thread.
        executor.execute(this::runCollection);
    }

    public synchronized void runCollection() {
        try {
            CollectedDataRecord record = collectData();

            // Records without data are dropped, and onDataCollected is not called for them.
            if (record.hasData()) {
                onDataCollected(record);
            }
        } catch (CollectorException e) {
            // The failure is logged and not rethrown, so the executor thread sees no exception.
            LOGGER.warn("Couldn't collect item [{}]. {}", collectorItem, e);
        }
    }

    /**
     * The record takes its item and rule ids from the key, and its data and type from the
     * collector's result.
     */
    protected CollectedDataRecord collectData() throws CollectorException {
        CollectedItem collectedItem = collector.collect();

        return new CollectedDataRecord(collectorItem.getItemId(),
                collectorItem.getRuleId(),
                collectedItem.getData(),
                collectedItem.getType());
    }

    /**
     * Handles a record that contains collected data.
     */
    protected abstract void onDataCollected(final CollectedDataRecord data);

    protected ItemRuleKey getItem() {
        return collectorItem;
    }

}
