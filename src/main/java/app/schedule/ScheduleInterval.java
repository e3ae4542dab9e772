package app.schedule;

/**
 * A daily time span, as milliseconds from the start of the day: start inclusive, end exclusive.
 */
public class ScheduleInterval {
    private final long start;
    private final long end;

    public ScheduleInterval(final long start, final long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    @Override
    public String toString() {
        return "ScheduleInterval{start=" + start + ", end=" + end + '}';
    }
}
