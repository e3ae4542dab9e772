/*
 * Resolves each emitted string resource id to text and sets that text on the activity's enter-pin
 * view.
 */
package net.quaritor.mobicontrol.lockdown.auth

import kotlinx.coroutines.flow.FlowCollector

internal class EnterPinTextCollector(private val activity: LockdownDeviceSessionPinActivity) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        onEnterPinTextChanged(value)
    }

    private fun onEnterPinTextChanged(value: Int) {
        // The value must be a valid string resource id, or getString throws.
        activity.enterPin.setText(activity.getString(value))
    }
}
