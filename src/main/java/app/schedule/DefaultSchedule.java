package app.schedule;

/**
 * The schedule that stands while none is configured: it never runs.
 */
public class DefaultSchedule implements Schedule {
    private final String id;

    public DefaultSchedule(final String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean hasNextTime(final long now) {
        return false;
    }

    @Override
    public long getNextTime(final long now) {
        return Long.MAX_VALUE;
    }

    @Override
    public boolean shouldWakeUp() {
        return false;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof DefaultSchedule && id.equals(((DefaultSchedule) other).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "DefaultSchedule(" + id + ")";
    }
}
