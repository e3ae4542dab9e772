/*
 * Feeds the view model's result flow into a PinSetResultCollector; observe suspends while the flow
 * is collected.
 */
package net.quaritor.mobicontrol.lockdown.auth

internal class PinSetResultObserver(private val activity: LockdownDeviceSessionPinActivity) {
    suspend fun observe() {
        activity.viewModel.getResultFlow().collect(PinSetResultCollector(activity))
    }
}
