/*
 * A FlowCollector that turns each received value into a Tuple2 of two String properties of a
 * ViewState and forwards the pair to downstream.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import kotlinx.coroutines.flow.FlowCollector
import kotlin.reflect.KProperty1
import app.mvi.ViewState
import app.util3.Tuples.Tuple2

private class PropertyPairCollector<T>(
    private val downstream: FlowCollector<Tuple2<String, String>>,
    private val prop1: KProperty1<ViewState, String>,
    private val prop2: KProperty1<ViewState, String>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Every value must be a ViewState; anything else throws ClassCastException here.
        val upstreamSample = value as ViewState
        // emit suspends until downstream has taken the pair, so any waiting on the downstream side
        // reaches the sender.
        downstream.emit(Tuple2(upstreamSample.prop1(), upstreamSample.prop2()))
    }

    private fun <T> ViewState.prop(prop: KProperty1<ViewState, T>) = prop.get(this)

    private fun ViewState.prop1() = this.prop(prop1)

    private fun ViewState.prop2() = this.prop(prop2)
}
