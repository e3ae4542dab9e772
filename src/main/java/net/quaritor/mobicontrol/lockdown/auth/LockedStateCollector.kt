/*
 * Collects the view model's unlock-success flow into the locked-screen visibility collector.
 */
package net.quaritor.mobicontrol.lockdown.auth

/**
 * Collector for locked state.
 */
internal class LockedStateCollector(
    private val activity: LockdownDeviceSessionPinActivity
) {
    suspend fun invoke() {
        // Each emitted value is passed on directly as the locked flag.
        activity.viewModel.getUnlockSuccess().collect(
            LockedScreenVisibilityCollector(activity)
        )
    }
}
