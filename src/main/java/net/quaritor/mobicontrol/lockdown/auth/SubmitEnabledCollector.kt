/*
 * Sets the activity's submit button to match each emitted Boolean: true enables the button and
 * false disables it.
 */
package net.quaritor.mobicontrol.lockdown.auth

import kotlinx.coroutines.flow.FlowCollector

internal class SubmitEnabledCollector(private val activity: LockdownDeviceSessionPinActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        onSubmitEnabledChanged(value)
    }

    private fun onSubmitEnabledChanged(value: Boolean) {
        activity.btnSubmit.isEnabled = value
    }
}
