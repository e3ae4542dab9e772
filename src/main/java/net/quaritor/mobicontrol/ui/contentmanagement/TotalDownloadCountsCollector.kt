package net.quaritor.mobicontrol.ui.contentmanagement

import android.widget.TextView
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.Dispatchers

/**
 * Collects and processes total download count progress updates and updates the UI accordingly.
 * This class is responsible for subscribing to download progress updates and delegating UI updates
 * to the [TotalDownloadCountsUpdater] and error handling to the [TotalDownloadCountsErrorHandler].
 */
internal class TotalDownloadCountsCollector(
    private val viewModel: ContentLibraryViewModel,
    private val downloadedCount: TextView,
    private val fragment: ContentLibraryFragment,
    private val queuedCount: TextView,
    private val filteredCount: TextView
) {
    /**
     * Starts collecting download progress updates and updating the UI.
     * This method will continue to collect updates until the flow is cancelled.
     */
    suspend fun collect() {
        val updater = TotalDownloadCountsUpdater(
            downloadedCount = downloadedCount,
            fragment = fragment,
            queuedCount = queuedCount,
            filteredCount = filteredCount
        )

        // flowOn moves only the upstream subscription. onEach and its view writes run in the
        // caller's context, so collect must run on the main thread. catch also gets errors thrown
        // by update, and collection ends after it.
        viewModel.subscribeTotalDownloadProgressChanged()
            .flowOn(Dispatchers.Default)
            .onEach { updater.update(it) }
            .catch { error -> TotalDownloadCountsErrorHandler.handle(error) }
            .collect()
    }
}
