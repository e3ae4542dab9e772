/*
 * Holds one content item for a details screen, loads it by id on a background context and
 * republishes it through a shared flow after loads, deletes, download starts and transfer-end
 * messages. It registers with the message bus in init under the block-transfer topic and
 * unregisters with the same topic in onCleared, so receive is wired only for the view model's
 * life. Transfer "apply" messages for the loaded item's id and version turn block counts into a
 * progress fraction held in a state flow. Other queries delegate to ContentLibraryHelper or
 * ContentFileManager with the current item, and a nested factory builds the view model from
 * injected dependencies.
 */
package net.quaritor.mobicontrol.ui.contentmanagement

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.catalog.provider.CatalogSource
import app.content.ContentFileManager
import app.content.ContentItem
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.messagebus.Message2
import app.messagebus.MessageBus
import app.messagebus.MessageReceiver
import app.messagebus.MessageDeliveryException
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import util.isTrue

/**
 * View model for data received from ContentFileManager
 */
class ContentLibraryDetailsViewModel @Inject constructor(
        private val messageBus: MessageBus,
        private val dispatcherProvider: CatalogSource,
        private val contentLibraryHelper: ContentLibraryHelper,
        private val contentLibraryService: ContentFileManager,
) : ViewModel(), MessageReceiver {

    /**
     * Created with no replay, so a collector that subscribes after an emit misses it;
     * contentInfoItem keeps the latest value for direct reads.
     */
    private val _contentInfoFlow: MutableSharedFlow<ContentItem?> = MutableSharedFlow()
    val contentInfoFlow = _contentInfoFlow.asSharedFlow()
    /**
     * Null until loadContentInfoItemById succeeds; while null, the let-based checks skip the
     * service call.
     */
    var contentInfoItem: ContentItem? = null
    /**
     * Starts at INITIAL_PROGRESS and is not reset when a different item is loaded.
     */
    private val _downloadProgressFlow: MutableStateFlow<Double> = MutableStateFlow(INITIAL_PROGRESS)

    init {
        messageBus.register("net.quaritor.mobicontrol.block_transfered", this)
    }

    val downloadProgressFlow: StateFlow<Double> = _downloadProgressFlow.asStateFlow()

    /**
     * Emits inside viewModelScope so callers need not suspend, and the emission outlives the
     * caller's context.
     */
    private fun notifyContentInfoUpdated() {
        viewModelScope.launch {
            _contentInfoFlow.emit(contentInfoItem)
        }
    }

    companion object {
        const val INITIAL_PROGRESS = 0.0
        private val LOGGER: Logger = LoggerFactory.getLogger(ContentLibraryDetailsViewModel::class.java)
    }

    /**
     * Runs the delete on the context from unavailableCatalog, then emits; with no item loaded only
     * the emit happens.
     */
    suspend fun deleteContentInfoItem() = withContext(dispatcherProvider.unavailableCatalog()) {
        contentInfoItem?.let {
            contentLibraryHelper.deleteItemFile(it)
        }
        notifyContentInfoUpdated()
    }

    fun downloadContentInfoItem() {
        contentLibraryHelper.startDownload(contentInfoItem)
        notifyContentInfoUpdated()
    }

    fun getAllVersions() = contentLibraryService.getFilesWithSameId(contentInfoItem)

    /**
     * With no item, let yields null, which goes to isTrue instead of calling the service.
     */
    fun isContentInfoItemDeletable(): Boolean {
        return contentInfoItem?.let {
            contentLibraryService.isReadyToDownload(it)
        }.isTrue()
    }

    fun isContentInfoItemLatestOrInTheFuture(): Boolean {
        return contentInfoItem?.let {
            contentLibraryService.isDuplicate(it)
        }.isTrue()
    }

    fun isContentInfoItemQueuedForDownloading(contentInfoItem: ContentItem): Boolean {
        return contentLibraryHelper.isItemQueuedForDownloading(contentInfoItem)
    }

    /**
     * Any exception from findFileById is logged and swallowed, leaving contentInfoItem unchanged
     * and emitting nothing.
     */
    fun loadContentInfoItemById(itemId: Long) {
        viewModelScope.launch(dispatcherProvider.unavailableCatalog()) {
            try {
                contentInfoItem = contentLibraryService.findFileById(itemId)
                notifyContentInfoUpdated()
            } catch (e: Exception) {
                LOGGER.warn("Failed to load the item ", e)
            }
        }
    }

    override fun onCleared() {
        messageBus.unregister("net.quaritor.mobicontrol.block_transfered", this)
        super.onCleared()
    }

    fun openContentInfoItem() = contentLibraryHelper.openFile(contentInfoItem)

    /**
     * This is MessageReceiver
     */
    @Throws(MessageDeliveryException::class)
    override fun receive(message: Message2) {
        if (message.matches("net.quaritor.mobicontrol.block_transfered")) {
            when (message.action) {
                "apply" -> {
                    val data = message.extraData
                    val fileId = data.getInt("fileId")
                    val version = data.getInt("fileVersion")
                    // This matches when both the id and the version equal the loaded item's.
                    if (contentInfoItem?.fileId == fileId && contentInfoItem?.version == version) {
                        // Progress is current_block divided by total_blocks minus one; for
                        // example, block 3 of 5 gives 3 / 4 = 0.75. With one or zero total blocks,
                        // max is 0 or below and progress is set to 1.0.
                        val value = data.getLong("current_block").toDouble()
                        val max = (data.getLong("total_blocks") - 1).toDouble()
                        _downloadProgressFlow.value = if (max > 0) value / max else 1.0
                    }
                }
                "end" -> {
                    // Republishes the item so observers refresh; the progress value stays at its
                    // last setting.
                    notifyContentInfoUpdated()
                }
            }
        }
    }

    /**
     * Acts on the item passed in, not on the loaded contentInfoItem.
     */
    fun updateContentInfoItemReadStatus(contentInfoItem: ContentItem) {
        contentLibraryService.markUnread(contentInfoItem)
    }

    class ContentLibraryDetailsFactory @Inject constructor(
            private val messageBus: MessageBus,
            private val dispatcherProvider: CatalogSource,
            private val contentLibraryHelper: ContentLibraryHelper,
            private val contentLibraryService: ContentFileManager,
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Accepts ContentLibraryDetailsViewModel or any of its supertypes, such as ViewModel;
            // any other class reaches the throw.
            if (modelClass.isAssignableFrom(ContentLibraryDetailsViewModel::class.java)) {
                LOGGER.debug("new instance created")
                return ContentLibraryDetailsViewModel(
                        messageBus,
                        dispatcherProvider,
                        contentLibraryHelper,
                        contentLibraryService,
                ) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
