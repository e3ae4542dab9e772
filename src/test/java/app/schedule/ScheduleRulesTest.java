package app.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.util2.DateUtils2;
import app.util2.SystemTimeProvider;
import app.util2.TimeOutFactory;

/**
 * The rules the scheduled jobs (log copy, data collection, app catalog polling, alerts) and the
 * timed waits rest on.
 */
public class ScheduleRulesTest {
    private static final long HOUR = 3_600_000L;

    @Test
    public void aStoredScheduleRunsAtEachPeriodBoundaryAndReadsBackAsStored() throws Exception {
        final long start = 1_700_000_000_000L;
        // The form SpreadScheduler builds: FILETIME start, the largest end, the period in seconds.
        final String stored = DateUtils2.toFileTimeClamped(start) + "," + SpreadScheduler.MAX_LONG_TEXT + ",7200";
        final IntervalSchedule schedule = IntervalSchedule.parse("id", stored);

        assertEquals(start, schedule.getStartTime());
        assertEquals(2 * HOUR, schedule.getPeriod());
        assertEquals(start, schedule.getNextTime(start - 1));
        assertEquals(start + 2 * HOUR, schedule.getNextTime(start));
        assertEquals(start + 4 * HOUR, schedule.getNextTime(start + 3 * HOUR));
        assertTrue(schedule.hasNextTime(start + 1000 * HOUR));
        assertEquals(schedule, IntervalSchedule.parse("id", schedule.serialize()));

        assertNull(IntervalSchedule.parse("id", "1,2"));
        assertNull(IntervalSchedule.parse("id", "a,b,c"));
    }

    @Test
    public void aScheduleEndingRightAfterItsStartRunsOnce() {
        final long at = 5_000L;
        final IntervalSchedule once = new IntervalSchedule("once", at, at + 1L, 1000L, true);

        assertTrue(once.hasNextTime(at - 10));
        assertEquals(at, once.getNextTime(at - 10));
        assertFalse(once.hasNextTime(at));
        assertFalse(new DefaultSchedule("none").hasNextTime(0L));
    }

    @Test
    public void aTimeOutEndsAtTheSignalOrWhenItsTimeIsUp() throws Exception {
        final TimeOutFactory factory = new TimeOutFactory(new SystemTimeProvider());

        final TimeOutFactory.TimeOut signalled = factory.create(10_000L);
        new Thread(signalled::signal).start();
        signalled.await();
        assertFalse(signalled.isTimedOut());
        assertFalse(signalled.isExpired());

        final TimeOutFactory.TimeOut unanswered = factory.create(20L);
        unanswered.await();
        assertTrue(unanswered.isTimedOut());
        assertTrue(unanswered.isExpired());
    }
}
