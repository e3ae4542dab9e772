/*
 * Routes the view model's authenticating-state flow into a progress-dialog collector for this
 * activity.
 */
package net.quaritor.mobicontrol.lockdown.auth

/**
 * Collector for authenticating state.
 */
internal class AuthenticatingStateCollector(
    private val activity: LockdownDeviceSessionPinActivity
) {
    suspend fun invoke() {
        // Suspends until the flow completes or the caller is cancelled.
        activity.viewModel.getIsAuthenticatingFlow().collect(
            AuthProgressDialogCollector(activity)
        )
    }
}
