package net.quaritor.mobicontrol.lockdown.kiosk

import ui.c3_2

class ApplyLockTaskDelayedCoroutine(
    private val shouldTriggerAutoLaunch: Boolean, private val
    activity: KioskActivity,
) {

    suspend fun run() {
        // Same launch step, passed to c3_2.e with the argument 150.
        c3_2.e(150) {
            ApplyLockTaskLaunchCoroutine(shouldTriggerAutoLaunch, activity).run()
        }
    }
}
