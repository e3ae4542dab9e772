package net.quaritor.mobicontrol.ui.deviceconfiguration

import kotlinx.coroutines.flow.FlowCollector
import kotlin.reflect.KProperty1
import mvi.CustomMessageSender
import app.util3.Tuples.Tuple2

/**
 * Adapts a downstream collector of pairs: each emitted value becomes one pair of two String
 * properties.
 */
private class PropertyPairCollector<T>(
    private val downstream: FlowCollector<Tuple2<String, String>>,
    private val prop1: KProperty1<CustomMessageSender, String>,
    private val prop2: KProperty1<CustomMessageSender, String>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Every value must be a CustomMessageSender; anything else throws ClassCastException here.
        val upstreamSample = value as CustomMessageSender
        downstream.emit(Tuple2(upstreamSample.prop1(), upstreamSample.prop2()))
    }

    private fun <T> CustomMessageSender.prop(prop: KProperty1<CustomMessageSender, T>) = prop.get(this)

    private fun CustomMessageSender.prop1() = this.prop(prop1)

    private fun CustomMessageSender.prop2() = this.prop(prop2)
}
