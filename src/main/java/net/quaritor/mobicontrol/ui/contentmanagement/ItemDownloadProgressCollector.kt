package net.quaritor.mobicontrol.ui.contentmanagement

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.Dispatchers

/**
 * Collects and processes item download progress updates.
 * This class is responsible for subscribing to progress updates and delegating to the [ItemDownloadProgressUpdater]
 * and error handling to the [ItemDownloadErrorHandler].
 */
internal class ItemDownloadProgressCollector(
    private val viewModel: ContentLibraryViewModel,
    private val fragment: ContentLibraryFragment
) {
    /**
     * Starts collecting item download progress updates.
     * This method will continue to collect updates until the flow is cancelled.
     */
    suspend fun collect() {
        val updater = ItemDownloadProgressUpdater(fragment)

        // Only the subscription runs on the flowOn context. Row refreshes run where collect is
        // called, so that must be the main thread. Collection stops after any error.
        viewModel.subscribeItemDownloadProgressChanged()
            .flowOn(Dispatchers.Default)
            .onEach { fileId -> updater.update(fileId) }
            .catch { error -> ItemDownloadErrorHandler.handle(error) }
            .collect()
    }
}
