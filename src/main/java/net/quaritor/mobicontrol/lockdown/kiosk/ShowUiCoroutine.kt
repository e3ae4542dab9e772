/*
 * Forwards five lockdown and Snap agent flags, in constructor order, to the activity's showUI; run
 * is not suspending, so it runs directly on the caller's thread.
 */
package net.quaritor.mobicontrol.lockdown.kiosk

class ShowUiCoroutine(
    private val activity: KioskActivity,
    private val singleAppModeActive: Boolean,
    private val isSnapLockdownActive: Boolean,
    private val shouldLockTask: Boolean,
    private val isSnapAgentInstalled: Boolean,
    private val isSnapAgentEnrolled: Boolean,
) {

    fun run() {
        with(activity) {
            showUI(
                singleAppModeActive,
                isSnapLockdownActive,
                shouldLockTask,
                isSnapAgentInstalled,
                isSnapAgentEnrolled
            )
        }
    }
}
