/*
 * Relays eSIM operation results to whoever collects getProfiles: onProfileReady launches a
 * coroutine in the injected application scope, on the dispatcher from unavailableCatalog(), and
 * emits the event into one shared flow.
 */
package app.esim

import app.catalog.provider.CatalogSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.esim.ESimOperationResult
import javax.inject.Inject

class DefaultESimOperationsStateChangeListener @Inject constructor(
    private val appScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource
) : ESimOperationObserver {
    /**
     * A MutableSharedFlow built with no arguments has no replay and no buffer, so emit waits for
     * current collectors, and events sent while none collect are lost.
     */
    private val eventFlow: MutableSharedFlow<ESimOperationResult> = MutableSharedFlow()

    override fun onProfileReady(event: ESimOperationResult) {
        appScope.launch(dispatcherProvider.unavailableCatalog()) {
            eventFlow.emit(event)
        }
    }

    override fun getProfiles(): Flow<ESimOperationResult> = eventFlow
}
