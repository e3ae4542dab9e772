/*
 * Serves the content library screen. Storage queries and download actions are exposed as methods,
 * and results are published on three shared flows: the item list (or the error from a failed
 * query), total download counts, and the file id of a single download that moved on. A message bus
 * receiver, registered when the model is created and removed in onCleared, turns connection and
 * download messages into updates on these flows. Storage and count work runs in coroutines on the
 * dispatcher from the injected source.
 */
package net.quaritor.mobicontrol.ui.contentmanagement

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.content.ContentItem
import app.content.ContentManager
import app.catalog.provider.CatalogSource
import app.messagebus.Message2
import app.messagebus.MessageBus
import app.messagebus.MessageReceiver
import com.google.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.quaritor.mobicontrol.preconditions.Preconditions
import java.util.concurrent.CancellationException

/**
 * View model that exposes content library items and download status to the UI.
 */
class ContentLibraryViewModel @Inject constructor(
    val storage: ContentManager,
    private val messageBus: MessageBus,
    val contentLibraryHelper: ContentLibraryHelper,
    private val dispatcherProvider: CatalogSource
) : ViewModel() {
    /**
     * Shared flows with no replay drop values emitted while no collector is subscribed, and emit
     * suspends until every current collector takes the value. The list keeps its last value: the
     * load that onResume starts (IO) can end before the screen's collector subscribes (default).
     */
    private val contentLibraryListFlow = MutableSharedFlow<Result<List<ContentItem>>>(replay = 1)
    /**
     * Has no replay, so totals emitted before the screen collects are lost until the next update
     * is emitted.
     */
    private val contentLibraryTotalDownloadStatusFlow = MutableSharedFlow<TotalDownloadStatus>()
    private val contentLibraryItemDownloadStatusFlow = MutableSharedFlow<Int>()

    /**
     * Filled in notifyDownloadStatusUpdate from countDownloaded, countCachedFiles, the download
     * manager's queued count and getFilteredCount.
     */
    data class TotalDownloadStatus(val downloaded: Int, val totalCount: Int, val queued: Int, val filtered: Int)

    /**
     * Builds the view model from the same four injected dependencies.
     */
    class Factory @Inject constructor(
        private val storage: ContentManager,
        private val messageBus: MessageBus,
        private val contentLibraryHelper: ContentLibraryHelper,
        private val dispatcherProvider: CatalogSource
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Passes when the requested class is this view model or one of its supertypes.
            if (modelClass.isAssignableFrom(ContentLibraryViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return ContentLibraryViewModel(
                    storage,
                    messageBus,
                    contentLibraryHelper,
                    dispatcherProvider
                ) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

    /**
     * Message receiver for connection and content download messages.
     */
    private val listener = MessageReceiver { message ->
        when {
            "disconnected" == message.action -> {
                // A disconnect refreshes the totals and also broadcasts an unread number change on
                // the bus.
                notifyDownloadStatusUpdate()
                messageBus.send("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED")
            }

            message.isAction("net.quaritor.mobicontrol.CONTENT_UPDATE_INFO") -> notifyDownloadStatusUpdate()
            // Both messages carry the affected file's id under "fileId", and it is forwarded to
            // item progress collectors.
            message.isAction("net.quaritor.mobicontrol.file_download_interrupted") || message.isAction("net.quaritor.mobicontrol.file_download_progressed") -> {
                // Read from the message before the coroutine starts, so the coroutine works on
                // this message's data.
                val extra = message.extraData
                // The receiver lambda cannot suspend, so the suspending emit runs in a new
                // coroutine.
                viewModelScope.launch(dispatcherProvider.dispatcher()) {
                    contentLibraryItemDownloadStatusFlow.emit(
                        extra.getInt(
                            "fileId"
                        )
                    )
                }
            }
        }
    }

    /**
     * Runs in its own coroutine, so callers do not wait for it, and a failure goes to
     * Preconditions.fail instead of the list flow.
     */
    private fun updateReadItem(itemId: Long) {
        viewModelScope.launch(dispatcherProvider.dispatcher()) {
            runCatching {
                storage.setReadStatus(
                    itemId,
                    true
                )
            }.onFailure {
                Preconditions.fail(it)
            }
        }
    }

    init {
        // Paired with the unregister in onCleared, using the same destinations and the same
        // listener.
        messageBus.register(DESTINATIONS, listener)
    }

    fun cancelDownload(item: ContentItem) {
        contentLibraryHelper.getDownloadManager().cancel(item)
        // Refreshes the totals after cancelling so the queued count can show the change.
        notifyDownloadStatusUpdate()
    }

    fun deleteOnDemandFilesContent() = storage.deleteOnDemandFiles()

    /**
     * The list is computed at call time from notDownloadedFiles.
     */
    fun downloadAll() = contentLibraryHelper.initiateMultipleDownload(notDownloadedFiles, false)

    fun filterBy(text: String) {
        viewModelScope.launch(dispatcherProvider.dispatcher())
        {
            runCatching {
                contentLibraryListFlow.emit(Result.success(storage.searchItems(text)))
            }.onFailure {
                // Cancellation is rethrown so a cancelled scope stops the coroutine and is not
                // reported to the screen as a failed search.
                if (it is CancellationException) {
                    throw it
                }
                contentLibraryListFlow.emit(Result.failure(it))

            }

        }
    }

    fun getItemById(id: Long): ContentItem? = storage.findById(id)

    /**
     * Recomputed on each access. An item with 200 of 500 bytes or 0 of 500 is included, and one
     * with 500 of 500 is left out.
     */
    val notDownloadedFiles: List<ContentItem>
        get() = storage.listAllItems().filter {
            it.downloadedSize != it.totalSize
        }

    val totalFileCount: Int
        get() = storage.countCachedFiles()

    fun logEvent(s: String?, vararg arg: Any?) = contentLibraryHelper.logEvent(s, *arg)

    fun notifyContentLibraryItemsChanged(folderId: Long) {
        viewModelScope.launch(dispatcherProvider.dispatcher()) {
            runCatching {
                // Only starts the read update. The children are emitted without waiting for it.
                updateReadItem(folderId)
                contentLibraryListFlow.emit(Result.success(storage.listChildren(folderId)))
            }.onFailure {
                if (it is CancellationException) {
                    throw it
                }
                contentLibraryListFlow.emit(Result.failure(it))
            }
        }
    }

    /**
     * All four counts are read on the injected dispatcher, and collectors get them in one value.
     */
    fun notifyDownloadStatusUpdate() {
        viewModelScope.launch {
            withContext(dispatcherProvider.dispatcher()) {
                runCatching {
                    contentLibraryTotalDownloadStatusFlow.emit(
                        TotalDownloadStatus(
                            storage.countDownloaded(),
                            storage.countCachedFiles(),
                            contentLibraryHelper.getDownloadManager().queuedCount(),
                            storage.getFilteredCount()
                        )
                    )
                }.onFailure {
                    if (it is CancellationException) {
                        throw it
                    }
                    // A failed count query reaches the screen through the list flow, because the
                    // totals flow has no failure type.
                    contentLibraryListFlow.emit(Result.failure(it))
                }
            }
        }
    }

    override fun onCleared() {
        messageBus.unregister(DESTINATIONS, listener)
        super.onCleared()
    }

    fun openFile(item: ContentItem) = contentLibraryHelper.openFile(item)

    fun sendDeviceInfo() = messageBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.SEND_DEVICE_INFO"))

    fun startDownload(item: ContentItem) = contentLibraryHelper.startDownload(item)

    /**
     * Because of replay, a new collector gets the last list or error at once.
     */
    fun subscribeContentLibraryChanged(): Flow<Result<List<ContentItem>>> =
        contentLibraryListFlow

    fun subscribeItemDownloadProgressChanged(): Flow<Int> = contentLibraryItemDownloadStatusFlow

    fun subscribeTotalDownloadProgressChanged(): Flow<TotalDownloadStatus> =
        contentLibraryTotalDownloadStatusFlow

    companion object {
        /**
         * Used for both register and unregister, so the listener gets exactly these four
         * destinations.
         */
        val DESTINATIONS = arrayOf(
            "net.quaritor.mobicontrol.CONTENT_UPDATE_INFO",
            "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED",
            "net.quaritor.mobicontrol.file_download_interrupted",
            "net.quaritor.mobicontrol.file_download_progressed"
        )
    }
}
