/*
 * Feeds the pin-length match flow into a SubmitEnabledCollector, so the submit button follows that
 * flow's latest value.
 */
package net.quaritor.mobicontrol.lockdown.auth

internal class SubmitEnabledObserver(private val activity: LockdownDeviceSessionPinActivity) {
    suspend fun observe() {
        activity.viewModel.isPinMatchPinLength().collect(SubmitEnabledCollector(activity))
    }
}
