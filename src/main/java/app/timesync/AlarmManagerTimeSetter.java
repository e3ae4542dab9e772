/*
 * Adapts the TimeSetter interface to Android's AlarmManager, passing the time in milliseconds
 * straight to its setTime with no checks or conversion.
 */
package app.timesync;

import android.app.AlarmManager;

import com.google.inject.Inject;

public class AlarmManagerTimeSetter implements TimeSetter {

    private final AlarmManager alarmManager;

    @Inject
    public AlarmManagerTimeSetter(final AlarmManager alarmManager) {
        this.alarmManager = alarmManager;
    }

    @Override
    public void setTime(long currentTimeMs) {
        alarmManager.setTime(currentTimeMs);
    }
}
