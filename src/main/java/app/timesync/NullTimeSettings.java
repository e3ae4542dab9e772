/*
 * No-op TimeSyncManager: it reports itself unsupported, every setter returns false without
 * touching the device, resetSyncOptions does nothing, and getTimeZone falls back to the JVM
 * default zone rather than null.
 */
package app.timesync;

import java.util.TimeZone;

public class NullTimeSettings implements TimeSyncManager {
    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean setTime(long time) {
        return false;
    }

    @Override
    public boolean setAutoTimeZone(boolean enabled) {
        return false;
    }

    @Override
    public boolean setTimeZone(String timeZone) {
        return false;
    }

    @Override
    public void resetSyncOptions(boolean isEnabled) {
    }

    @Override
    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }
}
