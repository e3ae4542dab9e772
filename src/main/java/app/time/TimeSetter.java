package app.time;

/**
 * Sets the device's clock and time zone for ManagedTimeSettings (written from its callers;
 * AndroidTimeSyncModule binds it through TimeSetterProvider). Not app.timesync.TimeSetter, which
 * sets the clock only. The time is epoch milliseconds, the zone a time zone ID.
 */
public interface TimeSetter {

    void setTime(long time);

    void setTimeZone(String timeZone);
}
