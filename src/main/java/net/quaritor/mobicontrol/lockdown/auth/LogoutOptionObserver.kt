/*
 * Feeds the view model's custom-text visibility flow into a LogoutOptionCollector, so that flow
 * drives the logout option.
 */
package net.quaritor.mobicontrol.lockdown.auth

internal class LogoutOptionObserver(private val activity: LockdownDeviceSessionPinActivity) {
    suspend fun observe() {
        activity.viewModel.getCustomTextVisibleFlow().collect(LogoutOptionCollector(activity))
    }
}
