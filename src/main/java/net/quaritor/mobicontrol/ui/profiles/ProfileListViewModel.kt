/*
 * Provides device profile summaries to a screen as a stream of success or failure results, and
 * refreshes them when message-bus events arrive. Bus messages on the listed destinations become
 * signals on an internal flow. That flow is debounced and collected in init, where each signal
 * calls fetchData. fetchData refreshes storage from the service when the network is up, then emits
 * the stored profiles. Callers must call subscribeOnProfileUpdates before any bus messages arrive,
 * and onCleared undoes that subscription.
 */
package net.quaritor.mobicontrol.ui.profiles

import androidx.lifecycle.ViewModelProvider
import app.catalog.provider.CatalogSource
import kotlinx.coroutines.channels.BufferOverflow
import com.google.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.MutableSharedFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.messagebus.Message2
import app.messagebus.MessageBus
import app.messagebus.MessageDeliveryException
import app.messagebus.MessageListener
import app.messagebus.MessageReceiver
import net.quaritor.mobicontrol.services.profile.data.DeviceProfileSummary
import app.netinfo.ConnectivityState
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import garnerel.ProfileStatusStore
import garnerel.GarneRelService
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds

@MessageListener
class ProfileListViewModel @Inject constructor(
    private val messageBus: MessageBus,
    private val garneRelService: GarneRelService,
    private val storage: ProfileStatusStore,
    private val dispatcherProvider: CatalogSource,
    private val networkInfo: ConnectivityState,
) : ViewModel(), MessageReceiver {
    /**
     * With no replay and no buffer, emit waits for active collectors, and results emitted while
     * nobody collects subscribeForDeviceProfileSummaryChanged are dropped.
     */
    private val deviceProfileSummariesFlow = MutableSharedFlow<Result<List<DeviceProfileSummary>>>()
    /**
     * The one-slot buffer with DROP_OLDEST means tryEmit in receive always succeeds without
     * suspending, and a new signal simply replaces one that is still pending.
     */
    private val messageBusFlow = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * This collapses bursts: three messages arriving 200 ms apart trigger a single fetchData about
     * one second after the last one.
     */
    val messageBusThrottlingFlow = messageBusFlow.debounce(DEBOUNCE_TIMEOUT)

    init {
        // This starts at construction, so debounced signals drive refreshes for as long as
        // viewModelScope lives.
        viewModelScope.launch(dispatcherProvider.unavailableCatalog()) {
            messageBusThrottlingFlow.collect { fetchData() }
        }
    }

    fun fetchData() {
        viewModelScope.launch(dispatcherProvider.unavailableCatalog()) {
            try {
                // When offline, the service call is skipped and the profiles already in storage
                // are still emitted.
                if (networkInfo.isNetworkAvailable()) {
                    garneRelService.getDeviceProfileAndUpdateStorage()
                }
                deviceProfileSummariesFlow.emit(Result.success(storage.getProfiles()))
            } catch (e: CancellationException) {
                LOGGER.debug("Coroutine was cancelled", e)
                throw e
            } catch (@Suppress("TooGenericExceptionCaught") e: Throwable) {
                LOGGER.error("Failed to update the item ", e)
                deviceProfileSummariesFlow.emit(Result.failure(e))
            }
        }
    }

    override fun onCleared() {
        unsubscribeOnProfileUpdates()
        super.onCleared()
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(ProfileListViewModel::class.java)
        val DEBOUNCE_TIMEOUT = 1.seconds
        val DESTINATIONS =
            arrayOf(
                "net.quaritor.mobicontrol.FEATURE_REPORT_UPDATE",
                "net.quaritor.mobicontrol.script.command.WriteProfStringCommand",
                "net.quaritor.mobicontrol.PACKAGE_STATUS_UPDATED"
            )
    }

    @Throws(MessageDeliveryException::class)
    override fun receive(message: Message2) {
        // This only signals that something changed; the message content is ignored because
        // fetchData reloads everything.
        messageBusFlow.tryEmit(Unit)
    }

    fun subscribeForDeviceProfileSummaryChanged(): Flow<Result<List<DeviceProfileSummary>>> {
        return deviceProfileSummariesFlow
    }

    fun subscribeOnProfileUpdates() {
        messageBus.subscribe(DESTINATIONS, this)
    }

    fun unsubscribeOnProfileUpdates() {
        messageBus.unsubscribe(DESTINATIONS, this)
    }

    class Factory @Inject constructor(
        private val messageBus: MessageBus,
        private val garneRelService: GarneRelService,
        private val storage: ProfileStatusStore,
        private val dispatcherProvider: CatalogSource,
        private val networkInfo: ConnectivityState,
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom is also true when the request is for ViewModel itself or any other
            // supertype of this class.
            if (modelClass.isAssignableFrom(ProfileListViewModel::class.java)) {
                return ProfileListViewModel(messageBus, garneRelService, storage, dispatcherProvider, networkInfo) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
