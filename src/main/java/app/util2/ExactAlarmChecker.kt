/*
 * Reports the feature as enabled only while the system AlarmManager currently allows this app to
 * schedule exact alarms.
 */
package app.util2

import android.app.AlarmManager
import android.content.Context
import com.google.inject.Inject

internal class ExactAlarmChecker @Inject constructor(context: Context) : FeatureFlag {
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    override fun isEnabled() = alarmManager.canScheduleExactAlarms()
}
