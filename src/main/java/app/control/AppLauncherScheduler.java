/*
 * Schedules AndroidAppLauncherWorker as a single named periodic WorkManager job, and cancels it by
 * that same name. scheduleAppLauncher rejects non-positive durations, maps the unit string to
 * minutes or hours, and raises minute intervals below 15 to 15. It then builds the request and
 * enqueues it with the KEEP policy. While a job named "AppLauncher" exists, a new call leaves the
 * existing schedule in place, so cancelSchedule must run first to change the interval.
 */
package app.control;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.Operation;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.inject.Inject;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import net.quaritor.mobicontrol.service.AndroidAppLauncherWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AppLauncherScheduler {

    public static final Companion COMPANION = new Companion(null);

    private static final Logger LOGGER = LoggerFactory.getLogger(AppLauncherScheduler.class);
    private final Context context;

    private static final String WORK_NAME = "AppLauncher";

    private static final int ZERO_VALUE = 0;
    private static final long MIN_DURATION_MINUTES = 15L;
    private static final String UNIT_MINUTES = "minutes";

    /**
     * Only minute values are raised and hours pass through untouched, so (5, MINUTES) becomes 15
     * while (5, HOURS) stays 5.
     */
    private final long clampDuration(long duration, TimeUnit timeUnit) {
        if (timeUnit != TimeUnit.MINUTES || duration >= MIN_DURATION_MINUTES) {
            return duration;
        } else {
            LOGGER.debug("Duration cannot be under 15 minutes. Defaulting to 15 minutes...");
            return MIN_DURATION_MINUTES;
        }
    }

    /**
     * The match ignores case, so "Minutes" and "MINUTES" both give MINUTES; every other string,
     * such as "seconds" or "days", falls back to HOURS.
     */
    private final TimeUnit parseTimeUnit(String unit) {
        if (StringsKt.equals(unit, UNIT_MINUTES, true)) {
            return TimeUnit.MINUTES;
        } else {
            return TimeUnit.HOURS;
        }
    }

    @Inject
    public AppLauncherScheduler(Context context) {
        super();
        this.context = context;
    }

    /**
     * Cancels by the shared WORK_NAME, so it removes whatever job scheduleAppLauncher enqueued.
     */
    public final void cancelSchedule() {
        LOGGER.debug("Canceling App Launcher schedule");

        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME);
    }

    public final void scheduleAppLauncher(long duration, String unit) {
        // A zero or negative duration is logged, and nothing is enqueued or cancelled.
        if (duration <= ZERO_VALUE) {
            LOGGER.error("Unable to schedule App Launcher; Invalid duration provided.");

            return;
        }

        Class cls = AndroidAppLauncherWorker.class;

        TimeUnit timeUnit = parseTimeUnit(unit);
        // Example: (10, "minutes") gives a 15-minute period and (3, "hours") gives a 3-hour
        // period.
        long properDuration = clampDuration(duration, timeUnit);
        PeriodicWorkRequest workRequest = (new PeriodicWorkRequest.Builder(cls, properDuration, timeUnit)).build();

        Operation result = WorkManager.getInstance(context).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, workRequest);

        Logger logger = LOGGER;
        String format = "Scheduling App Launcher task for every {} {}. State = {}";

        Object[] formatArgs = new Object[3];
        formatArgs[0] = (int) properDuration;
        formatArgs[1] = timeUnit;
        formatArgs[2] = result.getState();

        logger.debug(format, formatArgs);
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker markar) {
            this();
        }
    }
}
