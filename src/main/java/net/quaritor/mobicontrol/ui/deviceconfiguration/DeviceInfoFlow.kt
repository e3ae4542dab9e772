/*
 * A Flow that turns each upstream ViewState into a Tuple3 of three String properties, read in the
 * order prop1, prop2, prop3.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.reflect.KProperty1
import app.mvi.ViewState
import app.util3.Tuples.Tuple3

private class DeviceInfoFlow(
    private val upstream: Flow<ViewState>,
    private val prop1: KProperty1<ViewState, String>,
    private val prop2: KProperty1<ViewState, String>,
    private val prop3: KProperty1<ViewState, String>,
) : Flow<Tuple3<String, String, String>> {
    /**
     * Each collect call starts a new upstream collection. Triples are emitted one for one, without
     * buffering.
     */
    override suspend fun collect(collector: FlowCollector<Tuple3<String, String, String>>) {
        upstream.collect { upstreamSample ->
            collector.emit(Tuple3(upstreamSample.prop1(), upstreamSample.prop2(), upstreamSample.prop3()))
        }
    }

    private fun <T> ViewState.prop(prop: KProperty1<ViewState, T>) = prop.get(this)

    /**
     * Inside these helpers, prop1, prop2 and prop3 refer to the constructor properties, not to the
     * extension functions of the same names.
     */
    private fun ViewState.prop1() = this.prop(prop1)

    private fun ViewState.prop2() = this.prop(prop2)

    private fun ViewState.prop3() = this.prop(prop3)
}
