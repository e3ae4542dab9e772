/*
 * Script command that sets or cancels the device wake-up schedule. With no arguments it cancels
 * the current schedule. With at least three it reads a start, an end, a period in seconds and an
 * optional hold in seconds, builds an IntervalSchedule under a fixed id and passes it to
 * WakeUpScheduler. A failure while building or scheduling gives FAILED, cancel failures are only
 * logged, and one or two arguments do nothing and return OK.
 */
package wakeup;

import com.google.inject.Inject;

import app.schedule.IntervalSchedule;
import app.script.CommandRunner;
import app.script.ScriptResult;

import app.util2.ParseUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Script Command implementation for scheduling a device wake-up operation.
 */
public class WakeScheduleCommand implements CommandRunner {

    private static final String SCHEDULE_ID = WakeScheduleCommand.class.getCanonicalName()
            + ".schedule";
    public static final String SCHEDULE_TAG = "__wake_schedule";

    private static final String NOW = "now";
    private static final String NEVER = "never";
    private static final int ARG_START = 0;
    private static final int ARG_END = 1;
    private static final int ARG_PERIOD = 2;
    private static final int ARG_HOLD = 3;
    private static final String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";
    /**
     * Added to the start time when the end is given as never.
     */
    private static final long NEVER_OFFSET_MS = 31558464000l;
    private static final long MILLIS_PER_SECOND = 1000L;

    private static final Logger LOG = LoggerFactory.getLogger(WakeScheduleCommand.class);

    private final WakeUpScheduler scheduler;

    /**
     * Public constructor.
     *
     * @param scheduler Wake-up scheduler utility.
     */
    @Inject
    public WakeScheduleCommand(WakeUpScheduler scheduler) {
        super();

        this.scheduler = scheduler;
    }

    private static IntervalSchedule buildSchedule(String[] args) {
        // The value now uses the current clock; any other text must match DATE_FORMAT after
        // trimming, and parseDate turns a bad date into the current time.
        long start =
                NOW.equalsIgnoreCase(args[ARG_START])
                        ? new Date().getTime()
                        : parseDate(args[ARG_START].trim()).getTime();
        long end =
                NEVER.equalsIgnoreCase(args[ARG_END])
                        ? start + NEVER_OFFSET_MS
                        : parseDate(args[ARG_END].trim()).getTime();
        // The period is given in seconds, so 60 becomes 60000 ms; a non-numeric value throws
        // NumberFormatException, which execute catches.
        long period = Long.parseLong(args[ARG_PERIOD].trim()) * MILLIS_PER_SECOND;

        return new IntervalSchedule(SCHEDULE_ID, start, end, period, true);
    }

    private static Date parseDate(String value) {
        Date date = null;

        // A new formatter is made on every call, since SimpleDateFormat keeps mutable state; it
        // uses the default locale.
        SimpleDateFormat formatter = new SimpleDateFormat(
                DATE_FORMAT, Locale.getDefault());
        try {
            date = formatter.parse(value);
        } catch (ParseException error) {
            LOG.error("Failed parsing date {} string", value, error);
            date = new Date();
        }

        return date;
    }

    @Override
    public ScriptResult execute(String[] args) {
        if (args.length == 0) {
            try {
                scheduler.cancelSchedule();
            } catch (WakeUpException e) {
                LOG.error("Failed to cancel any existing wake-up schedule(s)", e);
            }
        }

        if (args.length >= 3) {
            try {
                long holdTimeout = 0;
                if (args.length > 3) {
                    // The hold is in seconds, so 10 becomes 10000 ms; text that does not parse
                    // gives 0, which the scheduler's listener later replaces with its default
                    // hold.
                    holdTimeout = ParseUtils.parseInt(args[ARG_HOLD].trim())
                            .or(0) * MILLIS_PER_SECOND;
                }
                IntervalSchedule wakeSchedule = buildSchedule(args);
                scheduler.scheduleWakeUp(wakeSchedule, holdTimeout);
            } catch (Exception e) {
                LOG.error("Failed executing command", e);
                return ScriptResult.FAILED;
            }
        }

        return ScriptResult.OK;
    }

}
