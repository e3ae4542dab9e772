package app.schedule;

/**
 * When a scheduled job runs: the scheduler asks, at a given time in epoch milliseconds, whether
 * there is a next run and when it is, and arms an alarm for it.
 */
public interface Schedule {

    String getId();

    boolean hasNextTime(long now);

    long getNextTime(long now);

    /**
     * Whether the alarm wakes the device up for the run.
     */
    boolean shouldWakeUp();
}
