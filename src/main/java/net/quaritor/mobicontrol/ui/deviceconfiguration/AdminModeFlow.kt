/*
 * Maps each upstream view state to the Boolean read through prop. It emits one value for each
 * upstream state and does not filter out equal consecutive values.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import kotlin.reflect.KProperty1
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AdminModeFlow(private val upstream: Flow<DeviceConfigurationViewState>, private val prop: KProperty1<DeviceConfigurationViewState, Boolean>) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect {
            collector.emit(prop.get(it))
        }
    }
}
