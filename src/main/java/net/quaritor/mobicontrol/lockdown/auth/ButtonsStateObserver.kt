/*
 * Feeds the view model's pin-screen flow into a ButtonsStateCollector; observe suspends while the
 * flow is collected.
 */
package net.quaritor.mobicontrol.lockdown.auth

internal class ButtonsStateObserver(private val activity: LockdownDeviceSessionPinActivity) {
    suspend fun observe() {
        activity.viewModel.getPinScreenFlow().collect(ButtonsStateCollector(activity))
    }
}
