/*
 * Hands each AuthStatus from the result flow to the activity's handlePinSetResult; this class does
 * not filter or change any status.
 */
package net.quaritor.mobicontrol.lockdown.auth

import kotlinx.coroutines.flow.FlowCollector

internal class PinSetResultCollector(private val activity: LockdownDeviceSessionPinActivity) : FlowCollector<AuthStatus> {
    override suspend fun emit(value: AuthStatus) {
        onPinSetResult(value)
    }

    private fun onPinSetResult(value: AuthStatus) {
        activity.handlePinSetResult(value)
    }
}
