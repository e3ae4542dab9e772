/*
 * Forwards each pin-screen state pair from a flow to the activity's button update, so the buttons
 * follow the entry mode and directory type.
 */
package net.quaritor.mobicontrol.lockdown.auth

import app.lockdown.DirectoryType
import app.lockdown.PinEntryMode
import kotlinx.coroutines.flow.FlowCollector

internal class ButtonsStateCollector(private val activity: LockdownDeviceSessionPinActivity) :
    FlowCollector<Pair<PinEntryMode?, DirectoryType>?> {
    override suspend fun emit(value: Pair<PinEntryMode?, DirectoryType>?) {
        onButtonsStateChanged(value)
    }

    private fun onButtonsStateChanged(value: Pair<PinEntryMode?, DirectoryType>?) {
        // A null pair is dropped, which leaves the buttons as they were.
        if (value != null) {
            // updateButtons takes the pair's parts in reverse order
            activity.updateButtons(value.second, value.first)
        }
    }
}
