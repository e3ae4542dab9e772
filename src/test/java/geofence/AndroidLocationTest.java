package geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import app.location.PeriodicLocationSchedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A platform location as the geofence and location code read it: the fix reports the platform's
 * values through the members the geofence math calls, equality follows the present readings, and
 * a periodic location schedule alternates acquiring and processing runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLocationTest {

    @Test
    public void aPlatformLocationFeedsTheGeofenceMath() {
        Location platform = new Location("gps");
        platform.setLatitude(43.65);
        platform.setLongitude(-79.38);
        platform.setTime(1000L);
        AndroidLocation fix = new AndroidLocation(platform);

        GeoPoint point = GeoPoint.fromLocation(fix);
        assertEquals(43.65, point.getLatitude(), 0.0);
        assertEquals(-79.38, point.getLongitude(), 0.0);
        assertEquals("gps", fix.getProvider3());
        assertEquals(1000L, fix.getTime2());
        assertFalse(fix.hasAltitude());

        // Setting a reading through the fix writes it to the platform location (the accuracy is
        // LocationFix's "altitude", as its callers read it).
        fix.setAltitude(12.5);
        assertTrue(platform.hasAccuracy());
        assertEquals(12.5, fix.getAltitude2(), 0.0);

        Location same = new Location(platform);
        assertEquals(fix, new AndroidLocation(same));
        same.setAccuracy(30f);
        assertNotEquals(fix, new AndroidLocation(same));

        Location elsewhere = new Location("gps");
        elsewhere.setLatitude(43.66);
        elsewhere.setLongitude(-79.38);
        float metres = fix.distanceTo(new AndroidLocation(elsewhere));
        assertTrue(metres > 1000f && metres < 1200f);
    }

    @Test
    public void aPeriodicScheduleAlternatesAcquiringAndProcessing() {
        long minute = 60_000L;
        PeriodicLocationSchedule schedule = new PeriodicLocationSchedule("lbs", 0L, 60 * minute, 5 * minute);
        assertTrue(schedule.shouldWakeUp());
        // Called 400000 ms in: acquire at the next period boundary, process one minute later.
        assertEquals(600_000L, schedule.getNextTime(400_000L));
        assertTrue(schedule.isAcquiring());
        assertEquals(660_000L, schedule.getNextTime(600_000L));
        assertFalse(schedule.isAcquiring());
        assertTrue(schedule.hasNextTime(660_000L));
        assertFalse(schedule.hasNextTime(58 * minute));
    }
}
