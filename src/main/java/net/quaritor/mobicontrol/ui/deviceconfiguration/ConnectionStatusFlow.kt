/*
 * Maps each upstream view state to its nullable connection-status field, read through prop. It
 * emits once for each upstream state, and null values reach the collector unchanged.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import kotlin.reflect.KProperty1
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConnectionStatusFlow(private val upstream: Flow<DeviceConfigurationViewState>, private val prop: KProperty1<DeviceConfigurationViewState, ConnectionStatusInfo?>) : Flow<ConnectionStatusInfo?> {

    override suspend fun collect(collector: FlowCollector<ConnectionStatusInfo?>) {
        upstream.collect {
            collector.emit(prop.get(it))
        }
    }
}
