/*
 * Contract each time sync backend implements. The boolean setters report whether the backend
 * accepted the change, and isSupported tells whether the backend works on the device.
 */
package app.timesync;

import java.util.TimeZone;

public interface TimeSyncManager {

    boolean setTimeZone(String timeZone);

    boolean setTime(long time);

    TimeZone getTimeZone();

    void resetSyncOptions(boolean state);

    boolean isSupported();

    boolean setAutoTimeZone(boolean state);
}
