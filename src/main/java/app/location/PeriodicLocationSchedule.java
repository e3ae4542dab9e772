/*
 * Schedule that gives two wake-ups per period between startTime and endTime: an acquiring wake-up
 * at each period boundary, then a processing wake-up 60 s later. The acquiring flag flips on every
 * getNextTime call, so calls must follow the scheduler's sequence.
 */
package app.location;

import app.schedule.Schedule;
import app.util2.Preconditions2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PeriodicLocationSchedule implements Schedule {
    private static final Logger LOG =
            LoggerFactory.getLogger(PeriodicLocationSchedule.class);
    public static final long MIN_UPDATE_PERIOD_MS = 60 * 1000;
    private final String scheduleId;
    private final long startTime;
    private final long endTime;
    private final long period;
    /**
     * True when the last time returned by getNextTime was an acquiring wake-up.
     */
    private boolean acquiring;

    public PeriodicLocationSchedule(final String scheduleId,
                             final long startTime, final long endTime, final long period) {
        Preconditions2.checkArgument(startTime < endTime, "start time must be before end time");
        // The period must exceed 60000 ms, so each processing wake-up at boundary plus 60 s comes
        // before the next boundary.
        Preconditions2.checkArgument(period > MIN_UPDATE_PERIOD_MS,
                "location update period must be greater than " + Long.toString(MIN_UPDATE_PERIOD_MS) + " milliseconds");
        this.scheduleId = scheduleId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.period = period;
    }

    @Override
    public boolean shouldWakeUp() {
        return true;
    }

    @Override
    public boolean hasNextTime(long timestamp) {
        // While acquiring, another wake-up is promised even past the end so that processing can
        // run. Otherwise a wake-up is promised only if a full period still fits before endTime.
        return acquiring || timestamp + period < endTime;
    }

    /**
     * Example with start 0 and period 300000. A call at 310000 gives elapsed 10000 and returns
     * 600000 as an acquiring wake-up. A call at 600000 returns 660000 for processing. A call at
     * 660000 gives elapsed 60000 and returns 900000. A call before start returns start.
     */
    @Override
    public long getNextTime(long timestamp) {
        long nextTime;
        if (startTime > timestamp) {
            acquiring = true;
            nextTime = startTime;
            LOG.debug("[scheduler : {}]for ACQUIRING LOCATION UPDATE", getId());
        } else {
            final long elapsed = (timestamp - startTime) % period;
            if (acquiring) {
                nextTime = timestamp - elapsed + MIN_UPDATE_PERIOD_MS;
                acquiring = false;
                LOG.debug("[scheduler : {}]for LOCATION PROCESSING", getId());
            } else {
                acquiring = true;
                nextTime = timestamp - elapsed + period;
                LOG.debug("[scheduler : {}]for ACQUIRING LOCATION UPDATE", getId());
            }
        }
        return nextTime;
    }

    public boolean isAcquiring() {
        return acquiring;
    }

    @Override
    public String getId() {
        return scheduleId;
    }
}
