package net.quaritor.mobicontrol.lockdown.kiosk

import kotlinx.coroutines.withTimeoutOrNull

class ApplyLockTaskDelayedCoroutine(
    private val shouldTriggerAutoLaunch: Boolean, private val
    activity: KioskActivity,
) {

    suspend fun run() {
        // Same launch step, passed to withTimeoutOrNull with the argument 150.
        withTimeoutOrNull(150) {
            ApplyLockTaskLaunchCoroutine(shouldTriggerAutoLaunch, activity).run()
        }
    }
}
