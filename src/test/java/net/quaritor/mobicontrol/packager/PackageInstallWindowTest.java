package net.quaritor.mobicontrol.packager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.schedule.ScheduleItemParser;
import app.schedule.ScheduleParseException;
import app.schedule.SchedulePeriod;
import app.schedule.WindowedScheduleItem;
import app.util2.DateUtils2;
import app.util2.TimeZoneProvider;

/**
 * The install windows of an agent package: how the server's window text is read and when a
 * package that has windows may be installed.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageInstallWindowTest {
    private static final long HOUR = 3_600_000L;
    /** Wednesday 2025-01-15, 00:00 in the device zone of these tests. */
    private static final ZonedDateTime WEDNESDAY = ZonedDateTime.of(2025, 1, 15, 0, 0, 0, 0, ZoneOffset.ofHours(2));

    /** The device is two hours ahead of UTC. */
    private static final TimeZoneProvider ZONE = new TimeZoneProvider() {
        @Override
        public int getOffsetMillis(long time) {
            return (int) (2 * HOUR);
        }

        @Override
        public ZoneId getSystemZone() {
            return ZoneOffset.ofHours(2);
        }
    };

    private static long at(ZonedDateTime day, int hour) {
        return day.plusHours(hour).toInstant().toEpochMilli();
    }

    private static PackageInstallSchedule schedule(String windows, boolean utcWindows) {
        return new PackageInstallSchedule("7", 0L, 1, windows, utcWindows, ZONE);
    }

    @Test
    public void theServersWindowTextIsReadOrRefused() throws Exception {
        WindowedScheduleItem item = ScheduleItemParser.parse("Weekdays,9:30-17:00");
        assertEquals(SchedulePeriod.WEEKDAYS, item.getPeriod());
        assertEquals(9 * HOUR + 30 * 60_000L, item.getInterval().getStart());
        assertEquals(17 * HOUR, item.getInterval().getEnd());
        // A period is matched by the start of its name; 00:00 as the end is the end of the day.
        item = ScheduleItemParser.parse("Sat,22:00-00:00");
        assertEquals(SchedulePeriod.SATURDAY, item.getPeriod());
        assertEquals(24 * HOUR, item.getInterval().getEnd());

        for (String bad : new String[]{"09:00-17:00", "Someday,09:00-17:00", "Daily,09:00", "Daily,9:60-10:00", "Daily,25:00-26:00", "Daily,nine-ten"}) {
            try {
                ScheduleItemParser.parse(bad);
                fail("accepted " + bad);
            } catch (ScheduleParseException expected) {
                // refused
            }
        }
    }

    @Test
    public void aPackageWaitsForItsNextOpenWindow() {
        // Without windows a package goes at once.
        PackageInstallSchedule always = schedule("", false);
        assertTrue(always.shouldInstallAt(at(WEDNESDAY, 3)));
        assertEquals(at(WEDNESDAY, 3), always.getNextTime(at(WEDNESDAY, 3)));

        // Local windows: the start is inside, the end is not; overlapping windows join up.
        PackageInstallSchedule weekdays = schedule("Weekdays,09:00-12:00|Weekdays,11:00-13:00|Weekends,10:00-11:00", false);
        assertFalse(weekdays.shouldInstallAt(at(WEDNESDAY, 8)));
        assertTrue(weekdays.shouldInstallAt(at(WEDNESDAY, 9)));
        assertTrue(weekdays.shouldInstallAt(at(WEDNESDAY, 12)));
        assertFalse(weekdays.shouldInstallAt(at(WEDNESDAY, 13)));
        assertEquals(at(WEDNESDAY, 9), weekdays.getNextTime(at(WEDNESDAY, 8)));
        assertTrue(weekdays.hasNextTime(at(WEDNESDAY, 8)));
        assertEquals(at(WEDNESDAY, 12), weekdays.getNextTime(at(WEDNESDAY, 12)));
        assertFalse(weekdays.hasNextTime(at(WEDNESDAY, 12)));
        // After Wednesday's window the next one is Thursday's; after Friday's, Saturday's.
        assertEquals(at(WEDNESDAY.plusDays(1), 9), weekdays.getNextTime(at(WEDNESDAY, 14)));
        assertEquals(at(WEDNESDAY.plusDays(3), 10), weekdays.getNextTime(at(WEDNESDAY.plusDays(2), 14)));

        // UTC windows are moved by the device zone: 09:00 UTC is 11:00 here.
        PackageInstallSchedule utc = schedule("Daily,09:00-10:00", true);
        assertFalse(utc.shouldInstallAt(at(WEDNESDAY, 9)));
        assertTrue(utc.shouldInstallAt(at(WEDNESDAY, 11)));

        // A base time in the future holds the install back even inside a window.
        long base = DateUtils2.toFileTime(at(WEDNESDAY, 10));
        PackageInstallSchedule later = new PackageInstallSchedule("8", base, 1, "Daily,09:00-12:00", false, ZONE);
        assertFalse(later.shouldInstallAt(at(WEDNESDAY, 9)));
        assertTrue(later.shouldInstallAt(at(WEDNESDAY, 10)));
        assertEquals(at(WEDNESDAY, 10), later.getNextTime(at(WEDNESDAY, 9)));
        assertEquals("PACKAGE_INSTALL_SCHEDULE_8", later.getId());
    }
}
