/*
 * Periodic location schedule that remembers its number and passes a name built from it to the base
 * class; for example, 3 gives "S_Android3".
 */
package geofence;

import app.location.PeriodicLocationSchedule;

public class GeofenceSchedule extends PeriodicLocationSchedule {

    private final int scheduleNumber;

    public GeofenceSchedule(final int scheduleNumber, final long start, final long duration, final long interval) {
        super("S_Android" + scheduleNumber, start, duration, interval);
        this.scheduleNumber = scheduleNumber;
    }

    public int getScheduleNumber() {
        return this.scheduleNumber;
    }
}
