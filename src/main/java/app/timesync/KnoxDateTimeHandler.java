/*
 * Applies time-sync settings through the Knox DateTimePolicy. Each setter forwards to the policy,
 * logs the outcome and returns the policy's boolean. setTime first splits an epoch-millisecond
 * value into calendar fields in the zone the policy currently reports.
 */
package app.timesync;

import com.google.inject.Inject;
import com.samsung.android.knox.datetime.DateTimePolicy;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.logging.LogEntry;
import app.logging.LogRegistry;

public class KnoxDateTimeHandler extends AbstractTimeSyncManager {
    private static final String GMT_ID = "GMT";

    private final DateTimePolicy dateTimePolicy;

    private static final Logger LOG = LoggerFactory.getLogger(KnoxDateTimeHandler.class);

    @Inject
    public KnoxDateTimeHandler(TimeSyncConfig timeSyncConfig, DateTimePolicy dateTimePolicy) {
        super(timeSyncConfig);
        this.dateTimePolicy = dateTimePolicy;
    }

    /**
     * Returns the text after the first GMT, so "GMT+05:00" becomes "+05:00". Plain "GMT" and ids
     * without GMT come back unchanged, and a null id throws.
     */
    public static String stripGmtPrefix(String tzId) {
        if (tzId.contains(GMT_ID) && !GMT_ID.equals(tzId)) {
            return tzId.substring(tzId.indexOf(GMT_ID) + GMT_ID.length(), tzId.length());
        }
        return tzId;
    }

    @Override
    public void resetSyncOptions(boolean disable) {
        LogRegistry.register(new LogEntry("DisableDateTimeChange", disable));

        // Automatic time is set to the opposite of disable, so disable=true turns it off.
        final boolean result = dateTimePolicy.setAutomaticTime(!disable);
        LOG.debug("Updated time sync. New state={}, result={}",disable, result);
    }

    @Override
    public boolean setTimeZone(final String tzId) {
        final boolean success = dateTimePolicy.setTimeZone(tzId);
        LOG.debug("Updated timezone to {}, result={}", tzId, success);
        return success;
    }

    @Override
    public boolean setAutoTimeZone(final boolean isEnabled) {
        final boolean success = dateTimePolicy.setAutomaticTime(isEnabled);
        LOG.debug("Updated automatic time zone. New state={}, result={}",
                isEnabled, success);
        return success;
    }

    @Override
    public boolean setTime(final long time) {
        // The calendar uses the zone id returned by the policy, so the split fields are expressed
        // in that zone rather than in the JVM default.
        final Calendar calendar = Calendar.getInstance(TimeZone
                .getTimeZone(dateTimePolicy.getTimeZone()),
                Locale.getDefault());
        calendar.setTimeInMillis(time);

        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so January reaches setDateTime as 0.
        final int month = calendar.get(Calendar.MONTH);
        final int year = calendar.get(Calendar.YEAR);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int min = calendar.get(Calendar.MINUTE);
        final int sec = calendar.get(Calendar.SECOND);

        final boolean success = dateTimePolicy.setDateTime(day, month, year,
                hour, min, sec);
        LOG.debug("Updated time to {} , result={}", calendar.getTime(), success);
        return success;
    }

}
