package net.quaritor.mobicontrol.ui.deviceconfiguration

import kotlin.reflect.KProperty1
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.util3.Tuples.Tuple2

// Maps each state of the source flow to a pair of the selected properties.
class TwoPropertyFlow(
    private val source: Flow<DeviceConfigurationViewState>,
    private val prop1: KProperty1<DeviceConfigurationViewState, String>,
    private val prop2: KProperty1<DeviceConfigurationViewState, String>
) : Flow<Tuple2<String, String>> {

    /**
     * Each collection subscribes to the source anew and emits one pair per source state, repeats
     * included, because nothing filters out duplicates.
     */
    override suspend fun collect(collector: FlowCollector<Tuple2<String, String>>) {
        source.collect {
            collector.emit(Tuple2(prop1.get(it), prop2.get(it)))
        }
    }
}
