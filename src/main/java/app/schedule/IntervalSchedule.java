package app.schedule;

import app.util2.DateUtils2;

import java.util.Objects;

/**
 * Runs every period from the start time while the run comes before the end time; times in epoch
 * milliseconds. The first run is at the start when that is still ahead, otherwise at the next
 * period boundary after now. A period of zero or less runs once, at the start.
 *
 * <p>Its stored form is "start,end,period": start and end as Windows FILETIME ticks, the period in
 * seconds (the form that SpreadScheduler builds and the server sends).</p>
 */
public class IntervalSchedule implements Schedule {
    private static final String SEPARATOR = ",";
    private static final int FIELD_COUNT = 3;

    private final String id;
    private final long startTime;
    private final long endTime;
    private final long period;
    private final boolean wakeUp;

    public IntervalSchedule(final String id, final long startTime, final long endTime, final long period,
                            final boolean wakeUp) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.period = period;
        this.wakeUp = wakeUp;
    }

    /**
     * Reads the stored form; null when it is not three numbers.
     */
    public static IntervalSchedule parse(final String id, final String value) {
        if (value == null) {
            return null;
        }
        final String[] fields = value.trim().split(SEPARATOR);
        if (fields.length != FIELD_COUNT) {
            return null;
        }
        try {
            final long start = DateUtils2.fromFileTime(Long.parseLong(fields[0].trim()));
            // An end past the last date the stored form holds (the server's "no end") is that date.
            final long end = Math.min(DateUtils2.fromFileTime(Long.parseLong(fields[1].trim())),
                    DateUtils2.MAX_DATE_MILLIS);
            final long periodMillis = DateUtils2.secondsToMillis(Long.parseLong(fields[2].trim()));
            return new IntervalSchedule(id, start, end, periodMillis, true);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static IntervalSchedule of(final String id, final String value) {
        return parse(id, value);
    }

    /**
     * The stored form that parse reads back.
     */
    public String serialize() {
        return DateUtils2.toFileTimeClamped(startTime) + SEPARATOR + DateUtils2.toFileTimeClamped(endTime)
                + SEPARATOR + DateUtils2.millisToSeconds(period);
    }

    @Override
    public String getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getPeriod() {
        return period;
    }

    /**
     * The time left until the first run, from now; zero or less once it is due.
     */
    public long getRemainingInterval() {
        return startTime + period - System.currentTimeMillis();
    }

    @Override
    public boolean hasNextTime(final long now) {
        return nextTime(now) < endTime;
    }

    @Override
    public long getNextTime(final long now) {
        return nextTime(now);
    }

    private long nextTime(final long now) {
        if (now < startTime) {
            return startTime;
        }
        if (period <= 0) {
            return Long.MAX_VALUE;
        }
        final long runs = (now - startTime) / period + 1;
        return startTime + runs * period;
    }

    @Override
    public boolean shouldWakeUp() {
        return wakeUp;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof IntervalSchedule)) {
            return false;
        }
        final IntervalSchedule that = (IntervalSchedule) other;
        return startTime == that.startTime && endTime == that.endTime && period == that.period
                && wakeUp == that.wakeUp && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, startTime, endTime, period, wakeUp);
    }

    @Override
    public String toString() {
        return serialize();
    }
}
