/*
 * Keeps one wake-up schedule installed at a time and holds a wake lock each time it fires.
 * scheduleWakeUp replaces any current schedule, lazily creates the WakeLockHolder and listener,
 * installs the schedule in InstallStorage and saves it with its hold time in its own preference
 * store. After startup the saved schedule is loaded and installed again, and before shutdown the
 * wake lock is released. The listener reads the shared holdTimeout field when the schedule fires,
 * so the last scheduleWakeUp call decides how long each run holds the lock.
 */
package wakeup;

import android.content.Context;

import com.google.inject.Inject;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.schedule.IntervalSchedule;
import app.schedule.Installable;
import app.schedule.InstallStorage;
import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.StringUtils;
import app.util2.ValueLookup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Schedules device wake-ups and holds a wake lock while a scheduled wake-up runs.
 */
@Subscriber
public class WakeUpScheduler {

    private static final String PREFS_NAME = "WakeUpSchedule";

    /**
     * A named null meaning no schedule, used both as a load result and as the value saved by
     * cancel.
     */
    private static final IntervalSchedule NO_SCHEDULE = null;

    private static final long DEFAULT_HOLD_MS = 5 * 1000L;
    /**
     * Upper cap on any hold: a longer request is cut to 20 seconds.
     */
    private static final long MAX_HOLD_MS = 20 * 1000L;

    private static final String BEGIN_LABEL = "Begin";
    private static final String END_LABEL = "End";

    private static final Logger LOG = LoggerFactory.getLogger(WakeUpScheduler.class);

    private final Context context;
    private final InstallStorage scheduleStore;
    private final ScreenWaker screenWaker;
    private final PreferenceStore prefs;
    private final ScheduleStore prefsStore;
    /**
     * listener and wakeLockHolder stay null until the first initWakeLock, which sets both
     * together.
     */
    private WakeUpListener listener;
    private WakeLockHolder wakeLockHolder;
    /**
     * Hold time in milliseconds, read by the listener when the schedule fires; it starts at
     * DEFAULT_HOLD_MS.
     */
    private long holdTimeout;
    private IntervalSchedule schedule;

    /**
     * Public Constructor.
     *
     * @param prefs         The preference store service
     * @param context       The Android application context
     * @param scheduleStore A persistence object for storing schedule related data
     * @param screenWaker   Utility to wake the screen
     */
    @Inject
    public WakeUpScheduler(
            ValueLookup prefs,
            Context context,
            InstallStorage scheduleStore,
            ScreenWaker screenWaker) {
        super();

        this.scheduleStore = scheduleStore;
        this.prefs = prefs.resolveDefault(PREFS_NAME);
        this.context = context;
        this.screenWaker = screenWaker;
        this.prefsStore = new ScheduleStore();

        holdTimeout = DEFAULT_HOLD_MS;
    }

    private void initWakeLock(Context context) throws WakeUpException {
        LOG.debug("Initializing wake processor ...");

        listener = new WakeUpListener();
        wakeLockHolder = WakeLockHolder.create(context, screenWaker);
    }

    private void releaseWakeLock() {
        try {
            if (wakeLockHolder != null) {
                wakeLockHolder.releaseLock();
            }
        } catch (WakeUpException e) {
            LOG.error("Failed to release wake lock", e);
        }
    }

    public void cancelSchedule() throws WakeUpException {
        LOG.debug("Cancelling any relevant wake schedule ..");
        // The saved schedule is cleared first, even if no installed schedule is found below, so it
        // is not installed again after a restart.
        prefsStore.saveSchedule(NO_SCHEDULE, 0L);

        // Acts only when a schedule was set in this process and InstallStorage still holds its id.
        if (schedule != null && scheduleStore.exists(schedule.getId())) {
            LOG.debug("Clearing wake lock {} ..", schedule.getId());
            try {
                wakeLockHolder.releaseLock();
            } finally {
                scheduleStore.remove(schedule.getId());
            }
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onPostStartup() {
        LOG.debug(BEGIN_LABEL);


        // Installs again whatever saveSchedule last wrote, with its saved hold; nothing happens
        // when no id was stored.
        IntervalSchedule wakeSchedule = prefsStore.loadSchedule();

        if (wakeSchedule != null) {
            try {
                long hold = prefsStore.getHoldTimeout();
                scheduleWakeUp(wakeSchedule, hold);
            } catch (WakeUpException e) {
                LOG.error("Failed to set wake-up schedule", e);
            }
        }

        LOG.debug(END_LABEL);
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.pre_shutdown"))
    public void onPreShutdown() {
        LOG.debug(BEGIN_LABEL);

        try {
            // If nothing was scheduled in this run, the holder is created only so it can be
            // released; a failed create is logged, and releaseWakeLock then skips the null holder.
            if (wakeLockHolder == null) {
                initWakeLock(context);
            }
        } catch (WakeUpException e) {
            LOG.error("Failed to initialize wake-up schedule", e);
        } finally {
            releaseWakeLock();
        }

        LOG.debug(END_LABEL);
    }

    /**
     * Schedule a wake lock for later execution.
     *
     * @param schedule    The schedule information for the one-shot wake alarm
     * @param holdTimeout How long the wake lock is held, in milliseconds
     * @throws WakeUpException Upon failure to schedule wake-up call.
     */
    public void scheduleWakeUp(IntervalSchedule schedule, long holdTimeout) throws WakeUpException {
        LOG.info("Dump info: \n\t wakeSchedule={} \n\t holdTimeout={}",
                schedule, holdTimeout);
        // A null schedule, or one without an id, is ignored without error and leaves any current
        // schedule in place.
        if (schedule == null || StringUtils.isNullOrEmpty(schedule.getId())) {
            return;
        }

        // Any existing schedule is cancelled first so that only one stays installed; this also
        // clears the saved copy before it is written again below.
        if (wakeLockHolder != null && this.schedule != null) {
            cancelSchedule();
        }

        this.holdTimeout = holdTimeout;
        this.schedule = schedule;

        if (wakeLockHolder == null) {
            // Created on first use; this also creates the listener that onSuccess receives next.
            initWakeLock(context);
        }

        scheduleStore.onSuccess(this.schedule, listener);
        prefsStore.saveSchedule(schedule, holdTimeout);
        LOG.debug("Wake up scheduled and stored!");
    }

    private final class WakeUpListener implements Installable {

        @Override
        public void onRemoved() {
            LOG.debug(BEGIN_LABEL);
            try {
                wakeLockHolder.releaseLock();
            } catch (WakeUpException e) {
                LOG.error("- Failed to remove Wake-up schedule listener", e);
            }
            LOG.debug(END_LABEL);
        }

        private long computeHoldTimeout() {
            // Example: a hold of 0 gives 5000 ms, 8000 stays 8000, and 30000 is cut to 20000.
            long candidateTo = (holdTimeout > 0) ? holdTimeout : DEFAULT_HOLD_MS;

            return Math.min(candidateTo, MAX_HOLD_MS);
        }

        /**
         * Each scheduled run takes the lock for the computed hold time; onRemoved lets it go
         * early if it is still held.
         */
        @Override
        public void onTriggered() {
            LOG.debug(BEGIN_LABEL);
            try {
                wakeLockHolder.acquireLock(computeHoldTimeout());
            } catch (WakeUpException error) {
                LOG.error("- Failed to schedule Wake-up listener", error);
            }
            LOG.debug(END_LABEL);
        }

    }


    private final class ScheduleStore {

        synchronized long getHoldTimeout() {
            return prefs.getLong("HoldTimeout", DEFAULT_HOLD_MS);
        }

        synchronized IntervalSchedule loadSchedule() {
            // The id marks whether a schedule was saved; without it, the other fields are not
            // read.
            String scheduleId = prefs.getString("ID", "");
            if (StringUtils.isNullOrEmpty(scheduleId)) {
                LOG.debug("Empty preference encountered!");
                return NO_SCHEDULE;
            }

            return new IntervalSchedule(prefs.getString("ID", ""),
                    prefs.getLong("StartTime", 0), prefs.getLong("EndTime", 0),
                    prefs.getLong("Period", 0), true);
        }

        synchronized void saveSchedule(IntervalSchedule schedule, long holdTimeout) {
            // The editor is built with true, and only a schedule that has an id adds fields, so
            // saving null or an id-less schedule adds no fields.
            final PreferenceEditor pEd = new PreferenceEditor(true);

            if (schedule != null && !StringUtils.isNullOrEmpty(schedule.getId())) {
                pEd.putString("ID", schedule.getId());
                pEd.putLong("StartTime", schedule.getStartTime());
                pEd.putLong("EndTime", schedule.getEndTime());
                pEd.putLong("Period", schedule.getPeriod());
                // The hold is saved only alongside a schedule; getHoldTimeout falls back to the
                // default when it is absent.
                pEd.putLong("HoldTimeout", holdTimeout);
            }

            prefs.commit(pEd);
        }

    }

}
