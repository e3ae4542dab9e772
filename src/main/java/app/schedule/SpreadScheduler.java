/*
 * Turns a spec of the form "hours[,start[,spreadMinutes]]" into the text
 * "timestamp,9223372036854775807,intervalSeconds", where the middle value is Long.MAX_VALUE. The
 * timestamp is the parsed start, or the current time when only hours are given, plus a random
 * offset below the spread, passed through DateUtils2.toFileTimeClamped.
 */
package app.schedule;

import app.text.Joiner2;
import app.util2.DateUtils2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public final class SpreadScheduler {

    private static final int FIRST_MODE = 1;
    private static final int THIRD_MODE = 3;
    private static final int NO_MODE = 0;
    private static final int ONE_MODE = 1;
    private static final int TWO_MODE = 2;
    private static final String SEPARATOR = ",";
    static final String MAX_LONG_TEXT = "9223372036854775807";

    /**
     * Thirty minutes, 1,800,000 ms, used when the spec has no third part.
     */
    static final long DEFAULT_SPREAD = 30 * 60 * 1000;

    private SpreadScheduler() {

    }

    private static String formatTimestamp(final Date currentTime, final long millis) {
        final long timestamp = currentTime.getTime() + millis;
        return String.valueOf(DateUtils2.toFileTimeClamped(timestamp));
    }

    /**
     * "4" gives "14400"; zero or negative hours throw IllegalArgumentException.
     */
    private static String hoursToSeconds(final String spec) {
        final long interval = Long.parseLong(spec);
        if (interval < 1) {
            throw new IllegalArgumentException(String.format("interval must be positive and non-zero but was %s", interval));
        }
        return String.valueOf(TimeUnit.HOURS.toSeconds(interval));
    }

    /**
     * Returns a random offset in [0, spread) ms, or 0 when the spread is 0; ten minutes gives an
     * offset below 600,000. A negative spread is rejected.
     */
    private static long randomSpreadMillis(final String[] parts) {
        long spread = DEFAULT_SPREAD;
        if(parts.length >= THIRD_MODE) {
            spread = TimeUnit.MINUTES.toMillis(Long.parseLong(parts[2]));
        }
        if (spread < 0) {
            throw new IllegalArgumentException(String.format("spread must be positive but was %s", spread));
        }

        if(spread == 0) {
            return spread;
        }
        Random rand = new Random();
        return rand.nextInt((int)spread);
    }

    static Date parseDate(final String date) throws ParseException {
        // Expects a date and time to the second followed by a zone offset such as +0000; a new
        // formatter is created on each call.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ").parse(date);
    }

    public static String buildSchedule(final String scheduleSpec) throws ParseException {
        // String.split drops trailing empty parts, so "4," counts as one part and uses the current
        // time.
        final String[] parts = scheduleSpec.split(SEPARATOR);
        final int numParts = parts.length;
        // The spread is parsed and checked before the hours, so a bad spread is reported first.
        final long spread = randomSpreadMillis(parts);
        final String scheduleInterval = hoursToSeconds(parts[0]);
        String patchedTimestamp;

        if(numParts == ONE_MODE) {
            patchedTimestamp = formatTimestamp(new Date(), spread);
        }
        else {
            final Date currentTime = parseDate(parts[1]);
            patchedTimestamp = formatTimestamp(currentTime, spread);
        }
        return Joiner2.on(SEPARATOR).join(patchedTimestamp, MAX_LONG_TEXT, scheduleInterval);
    }


}
