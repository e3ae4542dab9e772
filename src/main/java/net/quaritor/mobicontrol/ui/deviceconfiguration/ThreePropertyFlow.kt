/*
 * Adapts a view-state flow into a flow of three chosen properties, read through Kotlin reflection,
 * matching the element type collectDeviceName collects.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import kotlin.reflect.KProperty1
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.util3.Tuples.Tuple3

// Maps each state of the source flow to a triple of the selected properties.
class ThreePropertyFlow(
    private val source: Flow<DeviceConfigurationViewState>,
    private val prop1: KProperty1<DeviceConfigurationViewState, String>,
    private val prop2: KProperty1<DeviceConfigurationViewState, Boolean>,
    private val prop3: KProperty1<DeviceConfigurationViewState, Boolean>
) : Flow<Tuple3<String, Boolean, Boolean>> {

    override suspend fun collect(collector: FlowCollector<Tuple3<String, Boolean, Boolean>>) {
        // Each call to collect starts its own collection of source, so collectors share no state
        // and the source is collected once per collector.
        source.collect {
            val value = Tuple3(
                prop1.get(it),
                prop2.get(it),
                prop3.get(it)
            )

            collector.emit(value)
        }
    }

}
