/*
 * Sets the device clock to a fixed date taken from three queue values: year, month and day. The
 * values are checked, turned into milliseconds through Calendar, and passed to the time sync
 * manager after it is told to reset its sync options. The listener hears the outcome in every
 * case, and success and configuration failures are also written to the event log and the log
 * registry.
 */
package app.enrollment5;

import com.google.common.base.Optional;

import app.util2.DateUtils2;

import java.util.Calendar;
import java.util.Date;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.timesync.TimeSyncManager;

import app.events2.ActionListener;
import app.events2.EnrollmentEnvironment;
import app.events2.FailureType;
import app.events2.TransientStore;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import eventlog.EventLogger;
import strings.StringKey;
import strings.StringRetriever;

public class SetStaticTimeTask extends BaseTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(SetStaticTimeTask.class);

    private final TimeSyncManager timeSetter;

    private final StringRetriever messages;

    public SetStaticTimeTask(final EventLogger eventLogger, final TimeSyncManager timeSetter, StringRetriever messages) {
        super(eventLogger);
        this.timeSetter = timeSetter;
        this.messages = messages;
    }

    private void setStaticTime(final Queue<String> args, final ActionListener callback) {
        // Missing values default to "0" and so hit the wrong-date check, while non-numeric values
        // throw NumberFormatException here, outside the try block.
        int year = Integer.parseInt(Optional.fromNullable(args.poll()).or("0"));
        int month = Integer.parseInt(Optional.fromNullable(args.poll()).or("0"));
        int day = Integer.parseInt(Optional.fromNullable(args.poll()).or("0"));

        // A rejected date is a PERMANENT error for the listener, and no event log or registry
        // entry is written.
        if (year <= 0 || month <= 0 || day <= 0) {
            callback.onError(FailureType.PERMANENT, messages.getFormattedString(StringKey.SET_STATIC_TIME, " Wrong date."));
            return;
        }

        try {
            // getInstance starts at the current time, so hour, minute and second are kept and only
            // the date fields change. Calendar is lenient by default, so a month of 13 or a day of
            // 32 rolls over instead of failing. Month 3 becomes index 2, which is March.
            Calendar c = Calendar.getInstance();
            // In java month starts from zero, so decrease
            c.set(year, month - 1, day);
            long enrollTime = c.getTimeInMillis();

            LOGGER.debug("Time will be adjusted to: {}", DateUtils2.formatDate(new Date(enrollTime)));
            // Sync options are reset before the time is applied.
            timeSetter.resetSyncOptions(true);
            // apply the requested date
            timeSetter.setTime(enrollTime);

            LOGGER.debug("start static time setting done");
        } catch (final Exception e) {
            LOGGER.debug("- {}", e.toString());
            LogRegistry.register(new LogEntry("SetFixedDate", Boolean.FALSE));
            final StringKey key = StringKey.FAILED_TO_CONFIGURE_DATE_TIME;
            callback.onWarning(FailureType.PERMANENT, messages.getString(key));
            reportFailure(messages.getString(key));
            return;
        }

        // Reached only when setTime returned without throwing.
        reportSuccess(messages.getString(StringKey.SET_STATIC_TIME));
        LogRegistry.register(new LogEntry("SetFixedDate", Boolean.TRUE));
        callback.onSuccess();
    }

    @Override
    public void send(
            final Queue<String> args,
            final TransientStore context,
            final ActionListener callback,
            final EnrollmentEnvironment finisher) {
        LOGGER.debug("start static time setting");
        setStaticTime(args, callback);
    }
}
