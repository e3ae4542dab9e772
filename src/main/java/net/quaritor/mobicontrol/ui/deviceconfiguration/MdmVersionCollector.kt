/*
 * Writes each emitted string into the fragment by calling setText on mdmVersionVH.value, once per
 * emission.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import kotlinx.coroutines.flow.FlowCollector

class MdmVersionCollector(private val fragment: DeviceConfigurationFragment) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        fragment.mdmVersionVH.value.setText(value)
    }
}
