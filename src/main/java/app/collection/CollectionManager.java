package app.collection;

import com.google.inject.Inject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import executors.ExecutorQualifier;
import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.schedule.IntervalSchedule;
import app.serial.SerialBuffer;
import app.telemetry.CollectedDataRecord;
import app.telemetry.CollectorDispatcher;

/**
 * Component which is responsible for managing periodic content provider collections.
 * It is also responsible for periodically executing collection tasks. On results of
 * collection it delivers them to the {@code onResult} method. Stored collections are
 * restored on post-startup.
 *
 * @see CollectorDispatcher
 * @see ItemRuleKey
 * Collectors are stored and cached under {@code collectorId} + {@code collectorIndex}.
 */
@Subscriber
public abstract class CollectionManager {

    /**
     * Keyed by collectorId followed by the index, e.g. "a" and 12 give "a12".
     */
    private final Map<String, CollectorBase> cache;
    private final CollectionScheduler scheduler;
    private final CollectorDispatcher factory;
    private final ContentProviderCollectorStore storage;
    private final Executor executor;

    @Inject
    public CollectionManager(
            CollectionScheduler scheduler,
            CollectorDispatcher factory,
            ContentProviderCollectorStore storage,
            @ExecutorQualifier Executor executor) {
        this.cache = new ConcurrentHashMap<>();
        this.scheduler = scheduler;
        this.factory = factory;
        this.storage = storage;
        this.executor = executor;
    }

    private void restoreAll() {
        // Each restored item goes through register, so it is scheduled, cached and saved again.
        for (ContentProviderCollector item : this.storage.loadAll()) {
            register(item);
        }
    }

    private void register(ContentProviderCollector item) {
        final String collectorId = item.getCollectorId();
        final int collectorIndex = item.getIndex();
        // The same string is the schedule id, the cache key and the storage key.
        final String id = collectorId + collectorIndex;
        CollectorBase impl = this.cache.get(id);
        // A cached collector is reused; its old schedule, cache and storage entries are removed
        // and then written afresh below.
        if (impl == null) {
            impl = this.factory.collect(item);
        } else {
            removeCollector(collectorId, collectorIndex);
        }
        final CollectorTask task = new ResultHandler(this.executor, item, impl);
        // The collector is stopped before its schedule is handed to the scheduler.
        impl.stop();
        // The scheduler passes the task on only when the schedule is already due.
        this.scheduler.schedule(item.getSchedule(), task);
        this.cache.put(id, impl);
        // Saved under the combined id, which ContentProviderCollectorStore uses as its
        // collectorId.
        this.storage.save(id, item);
    }

    private void unregisterAll() {
        for (String key : this.cache.keySet()) {
            // Cache keys double as schedule ids.
            this.scheduler.removeSchedule(key);
        }
        this.cache.clear();
    }

    /**
     * Handles agentWipe event
     *
     * <p>Removes all scheduled collectors from the collection scheduler,
     * drops the collectors cache and clears the stored collectors.</p>
     *
     * @param message incoming message.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public synchronized void onAgentWipe(Message2 message) {
        unregisterAll();
        // Stored collectors are cleared after the in-memory ones are dropped.
        this.storage.clear();
    }

    /**
     * Initializes collection manager with the state of the persistent storage.
     *
     * @param message incoming message.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public synchronized void onPostStartup(Message2 message) {
        restoreAll();
    }

    /**
     * Schedules a collector, replacing one already registered under the same
     * {@code collectorId} and {@code collectorIndex}.
     *
     * @param collectorId content provider id present on the device.
     * @param collectorIndex collector instance identification.
     * @param intervalMs Interval between collections of scheduled body.
     * @param intervalOffsetMs Offset before the first collection.
     * @param sendOnlyIfDifferent Flag indicating only to send a message when a new
     *                           value has been observed.
     */
    public void addCollector(String collectorId, int collectorIndex, long intervalMs, long intervalOffsetMs, boolean sendOnlyIfDifferent) {
        final String key = collectorId + collectorIndex;
        // The offset and interval count from the current wall-clock time.
        final long lastRun = System.currentTimeMillis();
        // The schedule id equals the cache key, so removeSchedule(key) finds it later.
        final IntervalSchedule schedule = new IntervalSchedule(key, lastRun, intervalOffsetMs, intervalMs, sendOnlyIfDifferent);
        register(new ContentProviderCollector(collectorId, collectorIndex, schedule, sendOnlyIfDifferent));
    }

    /**
     * Removes a collector from collection schedules, the cache and the storage.
     *
     * @param collectorId content provider id present on the device.
     * @param collectorIndex collector instance identification.
     */
    public void removeCollector(String collectorId, int collectorIndex) {
        final String id = collectorId + collectorIndex;
        final CollectorBase instance = this.cache.get(id);
        // Only ids in the cache are removed; a stored entry with no cached collector stays
        // untouched.
        if (instance != null) {
            this.scheduler.removeSchedule(id);
            this.cache.remove(id);
            this.storage.remove(id);
        }
    }

    /**
     * Abstract method, receiving a response recovered data from a targeted body.
     *
     * @param data Recovered data from scheduled body.
     * @param collectorId Same collectorId provided for the scheduled body.
     * @param collectorIndex Same collectorIndex provided for the scheduled body.
     */
    protected abstract void onResult(SerialBuffer data, String collectorId, int collectorIndex);

    private class ResultHandler extends CollectorTask {

        /**
         * Kept per handler, so a new registration starts with no previous result.
         */
        private SerialBuffer lastResult;

        ResultHandler(Executor executor, ContentProviderCollector item, CollectorBase task) {
            super(executor, item, task);
        }

        @Override
        protected void onDataCollected(CollectedDataRecord record) {
            final ContentProviderCollector item = (ContentProviderCollector) getItem();
            // Deliver when change filtering is off, on the first result, or when the data changed.
            if (!item.isSendOnlyIfDifferent()
                    || lastResult == null
                    || !lastResult.contentEquals(record.getData())) {
                onResult(record.getData(), item.getCollectorId(), item.getIndex());
            }
            // Updated on every result, delivered or not.
            lastResult = record.getData();
        }
    }
}
