/*
 * Reads the JVM default zone on each call, so changes apply immediately.
 */
package app.util2;

import java.time.ZoneId;
import java.util.TimeZone;

public class TimeZoneProvider {

    public int getOffsetMillis(long time) {
        return TimeZone.getDefault().getOffset(time);
    }

    public ZoneId getSystemZone() {
        return ZoneId.systemDefault();
    }
}
