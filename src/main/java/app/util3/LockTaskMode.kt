package app.util3

import android.app.ActivityManager
import android.content.Context

/**
 * Whether the device is pinned to a task (lock task mode, locked or pinned by the user): the
 * kiosk does not start lock task again while it is.
 */
fun Context.isInLockTaskMode(): Boolean {
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return false
    return activityManager.lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE
}
