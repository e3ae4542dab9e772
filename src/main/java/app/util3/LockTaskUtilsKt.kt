/*
 * Reports whether the current task is in lock task mode, either pinned or fully locked.
 */
package app.util3

import android.app.ActivityManager
import android.content.Context

inline val Context.isInLockTaskMode: Boolean
    get() {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return activityManager.lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE
    }
