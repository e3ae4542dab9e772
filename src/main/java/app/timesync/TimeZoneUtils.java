/*
 * Turns a zone id into a TimeZone only when it names a zone the JVM lists or a GMT offset within
 * range, and returns absent otherwise.
 */
package app.timesync;

import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TimeZoneUtils {
    private TimeZoneUtils() {
    }

    /**
     * Snapshot of the JVM's zone ids, taken once at class load.
     */
    public static final Set<String> AVAILABLE_IDS
            = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(TimeZone.getAvailableIDs())));

    /**
     * Matches the whole id: GMT, a sign, a one- or two-digit hour, and an optional two-digit
     * minute with or without a colon.
     */
    private static final Pattern GMT_OFFSET_PATTERN = Pattern.compile("GMT(?:\\+|\\-)(\\d{1,2})(?::?(\\d{2}))?");

    public static Optional<TimeZone> parseTimeZone(String id) {
        if (AVAILABLE_IDS.contains(id)) {
            return Optional.of(TimeZone.getTimeZone(id));
        }

        Matcher matcher = GMT_OFFSET_PATTERN.matcher(id);

        if (matcher.matches()) {
            // Example: GMT+5:30 gives hour 5 and minute 30 and is accepted, while GMT+24 and
            // GMT-05:75 fail the range checks.
            int hour = Integer.parseInt(matcher.group(1));
            if ((hour < 0) || (23 < hour)) {
                return Optional.absent();
            }

            String minutePart = matcher.group(2);
            if (minutePart != null) {
                int minute = Integer.parseInt(minutePart);
                if ((minute < 0) || (59 < minute)) {
                    return Optional.absent();
                }
            }

            // The original id goes to TimeZone.getTimeZone, which parses the custom offset itself.
            return Optional.of(TimeZone.getTimeZone(id));
        }

        return Optional.absent();
    }
}
