package net.quaritor.mobicontrol.lockdown.kiosk

import kotlinx.coroutines.delay

class ApplyLockTaskDelayedCoroutine(
    private val shouldTriggerAutoLaunch: Boolean, private val
    activity: KioskActivity,
) {

    suspend fun run() {
        // Same launch step, run after a delay of 150.
        delay(150)
        ApplyLockTaskLaunchCoroutine(shouldTriggerAutoLaunch, activity).run()
    }
}
