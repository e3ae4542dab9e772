/*
 * Shows the lockdown screen with triggerAutoLaunch, or does nothing when lockTaskLauncher is null.
 */
package net.quaritor.mobicontrol.lockdown.kiosk

class TriggerAutoLaunchCoroutine(private val activity: KioskActivity) {

    suspend fun run() {
        activity.apply {
            lockTaskLauncher?.showLockdownScreen(this, triggerAutoLaunch)
        }
    }

}
