/*
 * Toggles the activity between its device-locked view and its PIN entry layout each time the
 * collected flow emits a Boolean.
 */
package net.quaritor.mobicontrol.lockdown.auth

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector of the locked UI visibility updates.
 */
internal class LockedScreenVisibilityCollector(
    private val activity: LockdownDeviceSessionPinActivity
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        applyDeviceLockedState(value)
    }

    private fun applyDeviceLockedState(locked: Boolean) {
        // Each value shows one of the two views and hides the other, so the screen follows the
        // latest emission.
        if (locked) {
            activity.show(activity.deviceLockedMain)
            activity.hide(activity.pinMainLayout)
        } else {
            activity.hide(activity.deviceLockedMain)
            activity.show(activity.pinMainLayout)
        }
    }
}
