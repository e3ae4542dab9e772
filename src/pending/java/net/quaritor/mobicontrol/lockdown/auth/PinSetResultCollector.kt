package net.quaritor.mobicontrol.lockdown.auth

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards every PinSetResult to the activity unchanged, with no filtering or deduplication.
 */
internal class PinSetResultCollector(private val activity: LockdownDeviceSessionPinActivity) : FlowCollector<PinSetResult> {
    override suspend fun emit(value: PinSetResult) {
        onPinSetResult(value)
    }

    private fun onPinSetResult(value: PinSetResult) {
        activity.handlePinSetResult(value)
    }
}
