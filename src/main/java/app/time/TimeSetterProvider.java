package app.time;

import android.app.AlarmManager;
import android.content.Context;

import com.google.inject.Provider;

/**
 * Gives the platform-signed agent's TimeSetter (written from its caller, AndroidTimeSyncModule): the
 * clock and the zone are set through the AlarmManager of the Context given, which needs the platform
 * set-time and set-time-zone permissions.
 */
public class TimeSetterProvider implements Provider<TimeSetter> {

    private final Context context;

    public TimeSetterProvider(final Context context) {
        this.context = context;
    }

    @Override
    public TimeSetter get() {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        return new TimeSetter() {
            @Override
            public void setTime(long time) {
                alarmManager.setTime(time);
            }

            @Override
            public void setTimeZone(String timeZone) {
                alarmManager.setTimeZone(timeZone);
            }
        };
    }
}
