package app.time;

import com.google.inject.Inject;

/**
 * The device's clock and time zone as ManagedTimeSync sets them (written from its caller): both go
 * to the bound TimeSetter.
 */
public class ManagedTimeSettings {

    private final TimeSetter timeSetter;

    @Inject
    public ManagedTimeSettings(final TimeSetter timeSetter) {
        this.timeSetter = timeSetter;
    }

    public void setTime(long time) {
        timeSetter.setTime(time);
    }

    public void setTimeZone(String timeZone) {
        timeSetter.setTimeZone(timeZone);
    }
}
