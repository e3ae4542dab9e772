/*
 * Forwards each incoming ViewState downstream as the String that prop1 reads from it.
 * StatePropertyFlow collects its upstream through this collector.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import app.mvi.ViewState
import kotlinx.coroutines.flow.FlowCollector
import kotlin.reflect.KProperty1

class StatePropertyMapCollector(
    private val downstream: FlowCollector<String>,
    private val prop1: KProperty1<ViewState, String>
) : FlowCollector<ViewState> {
    override suspend fun emit(value: ViewState) = downstream.emit(prop1(value))
}
