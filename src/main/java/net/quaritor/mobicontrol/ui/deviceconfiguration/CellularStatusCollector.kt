/*
 * Writes each string the flow emits into the fragment by calling setText on
 * cellularStatusVH.value, in arrival order.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import kotlinx.coroutines.flow.FlowCollector

class CellularStatusCollector(private val fragment: DeviceConfigurationFragment) : FlowCollector<String> {
    override suspend fun emit(value: String) = fragment.cellularStatusVH.value.setText(value)
}
