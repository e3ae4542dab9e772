package net.quaritor.mobicontrol.ui.eventlog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.catalog.provider.CatalogSource
import app.debugreport.DebugReportManager
import app.debugreport.ReportStatus
import app.messagebus.Message2
import app.messagebus.MessageBus
import app.messagebus.MessageReceiver
import com.google.inject.Inject
import eventlog.EventLogEntry
import eventlog.EventLogListener
import eventlog.EventLogger
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The event log pane's view model (written from its caller, `EventLogFragment`): the logged
 * events as a list that follows the event logger, the debug report's sending and its statuses
 * (the `REPORT_*` names that the debug report manager posts on the bus), and the report's outcome
 * stored as an event.
 */
class EventLogViewModel(
    private val eventLogger: EventLogger,
    private val debugReportManager: DebugReportManager,
    private val messageBus: MessageBus,
    private val dispatcherProvider: CatalogSource,
) : ViewModel() {

    private val entries = MutableStateFlow<List<EventLogEntry>>(emptyList())
    private val reportStatuses = MutableSharedFlow<ReportStatus>(
        extraBufferCapacity = REPORT_STATUS_BUFFER,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val entryListener = EventLogListener { refresh() }

    private val reportStatusReceiver = MessageReceiver { message: Message2 ->
        // Only the statuses this screen knows are passed on; another action is ignored.
        ReportStatus.forName(message.action).orNull()?.let { reportStatuses.tryEmit(it) }
    }

    init {
        eventLogger.addListener(entryListener)
        messageBus.subscribe(DEBUG_REPORT_DESTINATION, reportStatusReceiver)
        refresh()
    }

    /** Reads the logged events again; the list flow emits them when they changed. */
    fun refresh() {
        entries.value = eventLogger.getAll().toList()
    }

    fun subscribeEventMessagesChanged(): Flow<List<EventLogEntry>> = entries.asStateFlow()

    fun subscribeForDebugReportActionChanged(): Flow<ReportStatus> = reportStatuses.asSharedFlow()

    /** Collects and uploads a debug report off the main thread; its statuses come on the bus. */
    fun sendDebugReport() {
        viewModelScope.launch(dispatcherProvider.io()) {
            debugReportManager.sendReport()
        }
    }

    fun storeInfoEvent(message: String) {
        eventLogger.logInfo(message)
    }

    fun storeErrorEvent(message: String) {
        eventLogger.logError(message)
    }

    override fun onCleared() {
        eventLogger.removeListener(entryListener)
        messageBus.unsubscribe(DEBUG_REPORT_DESTINATION, reportStatusReceiver)
        super.onCleared()
    }

    class Factory @Inject constructor(
        private val eventLogger: EventLogger,
        private val debugReportManager: DebugReportManager,
        private val messageBus: MessageBus,
        private val dispatcherProvider: CatalogSource,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            require(modelClass.isAssignableFrom(EventLogViewModel::class.java)) { "Unknown ViewModel class" }
            return EventLogViewModel(eventLogger, debugReportManager, messageBus, dispatcherProvider) as T
        }
    }

    private companion object {
        const val DEBUG_REPORT_DESTINATION = "net.quaritor.mobicontrol.send.debug.report"
        const val REPORT_STATUS_BUFFER = 4
    }
}
