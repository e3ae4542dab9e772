/*
 * Feature whose apply registers a stored schedule and whose wipe removes it. The stored schedule
 * is read from the storage object on each call. Applying first removes the schedule by its id and
 * then registers it again with a callback that runs handleSchedule. Wiping only removes it, and
 * rollback does nothing. Startup and agent-wipe messages route to apply and wipe, so both go
 * through the admin pipeline.
 */
package app.feature;

import app.schedule.Installable;
import app.schedule.InstallStorage;
import app.schedule.Schedule;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.shield.BaseScheduleStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import execution.Pipeline;

import app.messagebus.Subscriber;
import app.messagebus.Subscriptions;
import app.messagebus.Subscription;

/**
 * Represents a feature that is installed or removed using schedule.
 *
 * @param <T> storage type
 *
 */
@Subscriber
public abstract class ScheduledFeature<T extends BaseScheduleStorage> extends AdminTaskFeature {
    /**
     * Used as log markers at the start and end of each step.
     */
    private static final String LOGGER_PACKAGE_NAME_FORMATTER_START = "Begin";
    private static final String LOGGER_PACKAGE_NAME_FORMATTER_END = "End";

    private static final Logger LOGGER = LoggerFactory.getLogger(ScheduledFeature.class);

    private final InstallStorage scheduler;
    private final T scheduleStorage;

    protected ScheduledFeature(InstallStorage scheduler, T scheduleStorage, AdminContext adminContext, Pipeline pipeline) {
        super(adminContext, pipeline);

        this.scheduler = scheduler;
        this.scheduleStorage = scheduleStorage;
    }

    /**
     * Called from the installable's trigger callback registered in addSchedule.
     */
    protected abstract void handleSchedule();

    /**
     * Adds the stored schedule to the scheduler.
     */
    protected void addSchedule() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);
        // The schedule is read from storage on each call, so a storage update is picked up on the
        // next apply.
        Schedule schedule = scheduleStorage.getSchedule();
        LOGGER.debug("- adding schedule: {}", schedule);
        // handleSchedule runs at each trigger of the schedule; its removal does nothing.
        scheduler.onFailure(schedule, new Installable() {
            @Override public void onRemoved() {}

            @Override
            public void onTriggered() {
                handleSchedule();
            }
        });
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void agentStart() throws FeatureException {
        LOGGER.debug("- service initialization message");
        // Goes through apply(), so the schedule is registered inside an admin task on the
        // pipeline.
        apply();
    }

    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.agentWipe"))
    public void agentWipe() throws FeatureException {
        wipe();
    }

    @Override
    protected void doApply() throws FeatureException {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);
        // Removing first means a repeated apply replaces the existing entry with the same id
        // instead of leaving the old one registered.
        removeSchedule();
        addSchedule();
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    @Override
    protected void doRollback() {
        // nothing to do there;
    }

    @Override
    protected void doWipe() throws FeatureException {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);
        removeSchedule();
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    protected T getScheduleStorage() {
        return scheduleStorage;
    }

    /**
     * Removes schedule from agent.
     */
    protected void removeSchedule() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);
        Schedule schedule = scheduleStorage.getSchedule();
        LOGGER.debug("- removing schedule: {}", schedule);
        // Removal is by the id of the schedule currently in storage, so an entry registered under
        // an earlier id is not removed by this call.
        scheduler.remove(schedule.getId());
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    @Override
    public String toString() {
        // Returns the runtime subclass's simple name, not this base class's name.
        return getClass().getSimpleName();
    }
}
