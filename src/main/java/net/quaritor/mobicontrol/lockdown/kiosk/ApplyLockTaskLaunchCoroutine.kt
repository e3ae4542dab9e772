/*
 * Shows the kiosk lockdown screen for the activity through its lockTaskLauncher, and otherwise
 * logs and locks the task directly.
 */
package net.quaritor.mobicontrol.lockdown.kiosk

class ApplyLockTaskLaunchCoroutine(
    private val shouldTriggerAutoLaunch: Boolean,
    private val activity: KioskActivity,
) {

    suspend fun run() {
        activity.apply {
            // A no-op callback stands in when auto-launch is not requested.
            val launchProcess: () -> Unit = if (shouldTriggerAutoLaunch) activity.triggerAutoLaunch else {
                {}
            }
            lockTaskLauncher?.showLockdownScreen(this@apply, launchProcess) ?: run {
                KioskActivity.LOGGER.debug("LockTaskLauncher is not yet injected, locking task without Injector")
                activity.startLockTaskWithoutInjection()
            }
        }
    }
}
