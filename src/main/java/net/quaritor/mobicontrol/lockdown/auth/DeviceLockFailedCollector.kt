/*
 * Shows the device-lock failure message for each emitted value and always pairs it with the
 * incorrect-attempt string resource.
 */
package net.quaritor.mobicontrol.lockdown.auth

import kotlinx.coroutines.flow.FlowCollector
import net.quaritor.mobicontrol.core.ui.R

internal class DeviceLockFailedCollector(private val activity: LockdownDeviceSessionPinActivity) : FlowCollector<Int?> {

    override suspend fun emit(value: Int?) {
        onDeviceLockFailed(value)
    }

    private fun onDeviceLockFailed(value: Int?) {
        // Null values are passed on as they are, not filtered here.
        activity.showDeviceLockFailedMessage(
            value,
            R.string.incorrect_attempt
        )
    }
}
