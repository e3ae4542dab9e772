/*
 * Holds Exchange account settings given by the caller and, on request, sends them over the message
 * bus as an apply_configuration message for a given destination, using the context from
 * unavailableCatalog(). A nested factory builds the view model with the bus and that provider.
 */
package torsarix

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.inject.Inject
import email.exchange.FullExchangeAccount
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import app.messagebus.Message2
import app.messagebus.MessageBundle
import app.messagebus.MessageBus
import net.quaritor.mobicontrol.preconditions.Preconditions
import app.catalog.provider.CatalogSource

class TorsaRixPendingActionViewModel(
    private val messageBus: MessageBus,
    private val dispatchersProvider: CatalogSource
) : ViewModel() {

    private var settings: FullExchangeAccount? =
        null

    class Factory @Inject constructor(
        private val messageBus: MessageBus,
        private val dispatcherProvider: CatalogSource
    ) :
        ViewModelProvider.Factory {

        /**
         * Builds only when the requested class is this view model or a supertype of it; any other
         * class throws IllegalArgumentException.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(TorsaRixPendingActionViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return TorsaRixPendingActionViewModel(
                    messageBus,
                    dispatcherProvider
                ) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

    fun createNewEasAccountAsync(actionDestination: String?): Deferred<Unit> {
        // Settings must be set before the call. The check runs at call time, but the bundle reads
        // the field again later inside the coroutine.
        Preconditions.checkNotNull(settings)
        return viewModelScope.async {
            withContext(dispatchersProvider.unavailableCatalog()) {
                Preconditions.actIfNotNull(actionDestination) {
                    val messageBundle = MessageBundle()
                    messageBundle.put("settings", settings)

                    val message = Message2(it, "apply_configuration", messageBundle)
                    // Skips the send when the coroutine has been cancelled, for example after
                    // viewModelScope is cleared.
                    if (coroutineContext.isActive) {
                        messageBus.send(message)
                    }
                }
            }
        }
    }

    fun setSettings(settings: FullExchangeAccount?) {
        this.settings = settings
    }

}
