/*
 * Passes each emitted failure message, null included, straight to the activity's
 * showFailedMessage, with no filtering or formatting.
 */
package net.quaritor.mobicontrol.lockdown.auth

import kotlinx.coroutines.flow.FlowCollector

internal class FailedMessageCollector(private val activity: LockdownDeviceSessionPinActivity) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        onFailedMessage(value)
    }

    private fun onFailedMessage(value: String?) {
        activity.showFailedMessage(value)
    }
}
