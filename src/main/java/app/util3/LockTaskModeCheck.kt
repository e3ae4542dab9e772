@file:JvmName("LockTaskModeCheck")

package app.util3

import android.content.Context

/** Whether the context's device is pinned to a task (the kiosk screen's callers name it so). */
fun isInLockTaskMode(context: Context): Boolean = context.isInLockTaskMode
