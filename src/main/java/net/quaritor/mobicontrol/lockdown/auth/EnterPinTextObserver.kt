/*
 * Feeds the view model's enter-text resource id flow into an EnterPinTextCollector; observe
 * suspends while the flow is collected.
 */
package net.quaritor.mobicontrol.lockdown.auth

internal class EnterPinTextObserver(private val activity: LockdownDeviceSessionPinActivity) {
    suspend fun observe() {
        activity.viewModel.getEnterTextResIdFlow().collect(EnterPinTextCollector(activity))
    }
}
