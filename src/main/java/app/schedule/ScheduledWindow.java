package app.schedule;

import app.util2.TimeZoneProvider;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * One occurrence of an install window: from start (inclusive) to end (exclusive), in epoch
 * milliseconds.
 */
public final class ScheduledWindow implements Comparable<ScheduledWindow> {
    private final long start;
    private final long end;

    ScheduledWindow(final long start, final long end) {
        this.start = start;
        this.end = end;
    }

    /**
     * The window on the given day whose times of day are UTC times: they are moved by the device
     * zone's offset on that day.
     */
    public static ScheduledWindow inclusiveWindow(final ScheduleInterval interval, final ZonedDateTime dayStart,
                                                  final TimeZoneProvider timeZoneProvider) throws ScheduleParseException {
        final long day = dayStart.toInstant().toEpochMilli();
        final long offset = timeZoneProvider.getOffsetMillis(day);
        return create(day + offset + interval.getStart(), day + offset + interval.getEnd());
    }

    /**
     * The window on the given day whose times of day are the device's local times.
     */
    public static ScheduledWindow exclusiveWindow(final ScheduleInterval interval, final ZonedDateTime dayStart,
                                                  final TimeZoneProvider timeZoneProvider) throws ScheduleParseException {
        final long day = dayStart.toInstant().toEpochMilli();
        return create(day + interval.getStart(), day + interval.getEnd());
    }

    private static ScheduledWindow create(final long start, final long end) throws ScheduleParseException {
        if (end <= start) {
            throw new ScheduleParseException("Window ends before it starts: " + start + "-" + end);
        }
        return new ScheduledWindow(start, end);
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public boolean contains(final long time) {
        return time >= start && time < end;
    }

    public boolean startsAfter(final long time) {
        return start > time;
    }

    /**
     * This window joined with the one before it in start order: one window when they overlap or
     * touch, else both, the earlier first. With no earlier window, this one alone.
     */
    public List<ScheduledWindow> mergeWith(final ScheduledWindow previous) {
        final List<ScheduledWindow> result = new ArrayList<>();
        if (previous == null) {
            result.add(this);
        } else if (previous.end >= start && end >= previous.start) {
            result.add(new ScheduledWindow(Math.min(start, previous.start), Math.max(end, previous.end)));
        } else {
            result.add(previous);
            result.add(this);
        }
        return result;
    }

    @Override
    public int compareTo(final ScheduledWindow other) {
        final int byStart = Long.compare(start, other.start);
        return byStart != 0 ? byStart : Long.compare(end, other.end);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof ScheduledWindow && ((ScheduledWindow) other).start == start && ((ScheduledWindow) other).end == end;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(start) * 31 + Long.hashCode(end);
    }

    @Override
    public String toString() {
        return "ScheduledWindow{start=" + start + ", end=" + end + '}';
    }
}
