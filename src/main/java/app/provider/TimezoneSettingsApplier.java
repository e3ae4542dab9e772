/*
 * Applies time settings from ContentValues through TimeSyncManager in a fixed order: timezone id,
 * then the automatic-timezone flag, then an explicit time. Each key that is present triggers its
 * own call, and each call overwrites the result, so the returned boolean comes from the last call
 * made.
 */
package app.provider;

import android.content.ContentValues;

import com.google.inject.Inject;

import app.timesync.TimeSyncManager;

public class TimezoneSettingsApplier {
    private final TimeSyncManager timezoneManager;

    private static final String timeSyncKey = "time_sync";
    private static final String automaticTimezoneKey = "automatic_timezone";
    private static final String timezoneIdKey = "timezone_id";

    @Inject
    public TimezoneSettingsApplier(TimeSyncManager timezoneManager) {
        this.timezoneManager = timezoneManager;
    }

    /**
     * The values must not be null; they are read without a check. With none of the three keys
     * present, the result is false.
     */
    public boolean apply(ContentValues contentValues) {
        boolean result = false;
        if (contentValues.containsKey(timezoneIdKey)) {
            String timezoneId = contentValues.getAsString(timezoneIdKey);
            result = this.timezoneManager.setTimeZone(timezoneId);
        }
        if (contentValues.containsKey(automaticTimezoneKey)) {
            boolean isAutomatic = contentValues.getAsBoolean(automaticTimezoneKey);

            result = this.timezoneManager.setAutoTimeZone(isAutomatic);
        }
        if (contentValues.containsKey(timeSyncKey)) {
            Long waitForTime = contentValues.getAsLong(timeSyncKey);
            long waitForTimeValue = waitForTime;
            // A time of zero or less is skipped and leaves the earlier result. For example, a
            // successful timezone_id with time_sync 0 returns true.
            if (waitForTimeValue > 0) {
                result = this.timezoneManager.setTime(waitForTimeValue);
            }
        }
        return result;
    }
}
