package net.quaritor.mobicontrol.ui.deviceconfiguration

import app.mvi.ViewState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.reflect.KProperty1

// Maps every emitted view state to the value of the given property.
class StatePropertyFlow(
    private val upstream: Flow<ViewState>,
    private val prop1: KProperty1<ViewState, String>
) : Flow<String> {
    /**
     * Each call to collect subscribes to upstream again and returns when upstream completes.
     * Upstream failures reach the caller unchanged.
     */
    override suspend fun collect(collector: FlowCollector<String>) =
        upstream.collect(StatePropertyMapCollector(collector, prop1))
}
