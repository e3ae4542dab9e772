/*
 * Parses item text of the form "period,H:MM-H:MM" into a WindowedScheduleItem holding a daily
 * interval in milliseconds since midnight and the matched SchedulePeriod. Every malformed part
 * ends as a ScheduleParseException, including index and number errors raised while reading the
 * times.
 */
package app.schedule;

import com.google.common.base.Optional;

import app.util2.ParseUtils;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.util.concurrent.TimeUnit.DAYS;
import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.SECONDS;

public final class ScheduleItemParser {
    private static final int ONE = 1;
    private static final Logger LOG = LoggerFactory.getLogger(ScheduleItemParser.class);

    private ScheduleItemParser() {
        throw new IllegalStateException("Utility class should not be constructed.");
    }

    public static WindowedScheduleItem parse(final String item) throws ScheduleParseException {
        LOG.debug("input string for parsing {}", item);
        SchedulePeriod result = null;
        final int separatorIndex = item.indexOf(',');
        // Rejects both a missing comma (-1) and a comma at index 0, so the period text is never
        // empty.
        if (separatorIndex < ONE) {
            throw new ScheduleParseException("Missing ',' from input string!!");
        }
        final String rawChosenPeriod = item.substring(0, separatorIndex);
        // Takes the first period in declaration order whose server name starts with the given
        // text, so a prefix of a server name is enough.
        for (final SchedulePeriod period : SchedulePeriod.values()) {
            if (period.getServerName().startsWith(rawChosenPeriod)) {
                result = period;
                break;
            }
        }
        if (result == null) {
            throw new ScheduleParseException("The chosen period is not supported - null");
        }

        // The dash is searched only after the comma; the text between them is the start time and
        // everything after the dash is the end time.
        final int separatorIndexMinusToIntervals = item.indexOf('-', separatorIndex + ONE);
        if (separatorIndexMinusToIntervals < 0) {
            throw new ScheduleParseException("Missing '-' from input string!!");
        }
        final long intervalStart = parseTimeToMillis(item.substring(separatorIndex + ONE, separatorIndexMinusToIntervals));
        final long enteredEndTime = parseTimeToMillis(item.substring(separatorIndexMinusToIntervals + ONE));
        // An end of 00:00 means end of day: "22:00-00:00" gives 79,200,000 to 86,400,000 ms.
        final long intervalEnd = enteredEndTime != 0L ? enteredEndTime : TimeUnit.DAYS.toMillis(1); //0 is 00:00
        final ScheduleInterval interval = new ScheduleInterval(intervalStart, intervalEnd);
        return new WindowedScheduleItem(interval, result);
    }

    /**
     * "08:30" gives 8 × 3,600,000 + 30 × 60,000 = 30,600,000. Without a colon, substring(0, -1)
     * throws StringIndexOutOfBoundsException, which becomes "Wrong data format".
     */
    private static long parseTimeToMillis(final String rawTimeHoursMin) throws ScheduleParseException {
        if (rawTimeHoursMin == null) {
            throw new ScheduleParseException("Time Hours Min cannot be null");
        }
        try {
            final int separatorIndex = rawTimeHoursMin.indexOf(':');
            final Optional<Integer> hours = ParseUtils.parseInt(rawTimeHoursMin.substring(0, separatorIndex));
            validateHours(hours);
            final Optional<Integer> minutes = ParseUtils.parseInt(rawTimeHoursMin.substring(separatorIndex + ONE));
            validateMinutes(minutes);
            return SECONDS.toMillis(hours.get() * HOURS.toSeconds(1)) + MINUTES.toMillis(minutes.get().intValue());
        } catch (final NumberFormatException | StringIndexOutOfBoundsException ex) {
            throw new ScheduleParseException("Wrong data format", ex);
        }
    }

    private static void validateHours(final Optional<Integer> hours) throws ScheduleParseException {
        // Hours 0 through 24 are accepted, the upper bound being one day in hours.
        if (!hours.isPresent() || hours.get() < 0 || hours.get() > (int) HOURS.convert(1, DAYS)) {
            throw new ScheduleParseException("Wrong value for hours:" + hours);
        }
    }

    private static void validateMinutes(final Optional<Integer> minutes) throws ScheduleParseException {
        // Minutes must be 0 through 59.
        if (!minutes.isPresent() || minutes.get() < 0 || minutes.get() > (int) MINUTES.convert(1, HOURS) - 1) {
            throw new ScheduleParseException("Wrong value for minutes:" + minutes);
        }
    }
}
