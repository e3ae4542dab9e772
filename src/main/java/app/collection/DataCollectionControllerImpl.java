/*
 * Drives data collection. On start it reads every item batch from CollectionRepository, builds a
 * task for each item-rule key, and registers that key's schedule with the scheduler. It keeps the
 * registered schedules so they can be cancelled later. Data queries and purges are passed straight
 * to DataCollectionStorage. An agent-wipe message cancels the schedules and deletes all stored
 * data, and the post-startup message calls restart. The synchronized methods share the instance
 * monitor, so restart, wipe and post-startup never run at the same time.
 */
package app.collection;

import com.google.inject.Inject;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import app.schedule.Schedule;

import app.telemetry.CollectedDataRecord;
import app.telemetry.CollectorDispatcher;

@Subscriber
public class DataCollectionControllerImpl implements DataCollectionController {

    private static final Logger LOGGER = LoggerFactory.getLogger(DataCollectionControllerImpl.class);

    private final CollectionRepository collectorConfig;
    private final CollectionScheduler scheduler;
    private final DataCollectionStorage storage;
    private final CollectorDispatcher collectorFactory;
    /**
     * Holds the schedules registered by the latest startSchedules; stopSchedules walks this list
     * to cancel them.
     */
    private List<Schedule> scheduledTasks;

    @Inject
    public DataCollectionControllerImpl(final CollectionRepository collectorConfig,
                                        final CollectionScheduler scheduler,
                                        final DataCollectionStorage storage,
                                        final CollectorDispatcher collectorFactory) {
        this.collectorConfig = collectorConfig;
        this.storage = storage;
        this.collectorFactory = collectorFactory;
        this.scheduler = scheduler;

        scheduledTasks = new LinkedList<>();
    }

    /**
     * Deletes every stored record; it is only called from onAgentWipe, after the schedules are
     * stopped.
     */
    private synchronized void clearCollectedData() {
        LOGGER.debug("Removing all collected data");
        storage.deleteAll();
        LOGGER.debug("Removed all collected data");
    }

    private synchronized void startSchedules() {
        LOGGER.debug("Starting data collection schedules");
        scheduledTasks = new LinkedList<>();
        // All keys in one batch get tasks that share that batch's end time.
        for (ItemBatch batch : collectorConfig.getAllItems()) {
            for (ItemRuleKey key : batch.getItems()) {
                CollectorBase collector = collectorFactory.collect(key);
                CollectionTask collectorTask = collector.createTask(batch.getEndTime());
                collector.stop();
                // Each key's schedule is both registered and remembered, so a later stopSchedules
                // can cancel it.
                scheduler.schedule(key.getSchedule(), collectorTask);
                scheduledTasks.add(key.getSchedule());
            }
        }
        LOGGER.debug("Started data collection schedules");
    }

    private synchronized void stopSchedules() {
        LOGGER.debug("Stopping data collection schedules");
        // The list is not emptied here, so stopping twice cancels the same schedules again; only
        // startSchedules replaces the list.
        for(Schedule schedule : scheduledTasks) {
            scheduler.cancel(schedule);
        }
        LOGGER.debug("Stopped data collection schedules");
    }

    @Override
    public Set<ItemRuleKey> getTemItems() {
        return collectorConfig.getTemItems();
    }

    @Override
    public List<CollectedDataRecord> getCollectedData(ItemRuleKey itemRuleKey) {
        return storage.getItems(itemRuleKey);
    }

    @Override
    public Set<ItemRuleKey> getActiveCollectors() {
        return collectorConfig.getDataCollectionItems();
    }

    @Override
    public void purgeData(int collectorId, int ruleId, long dateCollected) {
        // Removes the records for this collector and rule that are older than dateCollected.
        storage.deleteOlderThan(collectorId, ruleId, dateCollected);
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public synchronized void onAgentWipe(final Message2 message) {
        // Schedules are cancelled before the data is deleted, so the scheduler no longer triggers
        // the cancelled tasks.
        stopSchedules();
        clearCollectedData();
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public synchronized void onPostStartup(final Message2 message) {
        restart();
    }

    @Override
    public synchronized void restart() {
        // Old schedules are cancelled before the new ones are built, so a reload, for example from
        // ReloadSchedulesCommand, does not leave both sets active.
        stopSchedules();
        startSchedules();
    }
}
