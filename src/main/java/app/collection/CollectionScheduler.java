package app.collection;

import com.google.inject.Inject;

import app.schedule.Installable;
import app.schedule.InstallStorage;
import app.schedule.Schedule;
import app.schedule.SystemClock2;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible to manage schedules for other classes to perform periodic work.
 */
public class CollectionScheduler {

    private static final Logger log = LoggerFactory.getLogger(CollectionScheduler.class);

    private final InstallStorage store;
    private final SystemClock2 clock;

    @Inject
    public CollectionScheduler(InstallStorage store, SystemClock2 clock) {
        this.store = store;
        this.clock = clock;
    }

    /**
     * Same as removeSchedule with the schedule's id, so an id unknown to the store is a no-op.
     */
    public synchronized void cancel(Schedule schedule) {
        removeSchedule(schedule.getId());
    }

    /**
     * Unschedules the event with the given <code>id</code>.
     *
     * @param id identifier of the scheduled event which should be removed.
     */
    public synchronized void removeSchedule(final String id) {
        // The store is asked to remove only ids it reports as existing.
        if (store.exists(id)) {
            store.remove(id);
        }
    }

    /**
     * Adds or updates a schedule. The installable is handed to the store only when the
     * schedule is due.
     *
     * @param schedule schedule
     * @param installable the installable related to the requested schedule
     */
    public synchronized void schedule(Schedule schedule, Installable installable) {
        // Guard skips building the Date and formatted string when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("id[{}] scheduled[{}]", schedule.getId(), new Date(schedule.getNextTime(clock.now())).toLocaleString());
        }

        // A schedule not due at this moment is only logged; nothing is handed to the store.
        if (schedule.hasNextTime(clock.now())) {
            store.onSuccess(schedule, installable);
        }
    }
}
