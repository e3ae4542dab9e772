package net.quaritor.mobicontrol.ui.contentmanagement

import android.view.View
import android.widget.TextView
import net.quaritor.mobicontrol.core.R

/**
 * Updates the total download count displays in the UI.
 * This class is responsible for formatting and displaying the download progress,
 * queued count, and filtered count.
 */
internal class TotalDownloadCountsUpdater(
    private val downloadedCount: TextView,
    private val fragment: ContentLibraryFragment,
    private val queuedCount: TextView,
    private val filteredCount: TextView
) {
    /**
     * Updates the UI with the current download status.
     *
     * @param status The current download status containing counts for downloaded, queued,
     *              filtered, and total items.
     */
    fun update(status: ContentLibraryViewModel.TotalDownloadStatus) {
        // The downloaded and total counts fill the format string's two arguments in that order.
        // For example, 3 downloaded of 10 passes 3 and then 10.
        downloadedCount.text = fragment.getString(
            R.string.content_library_downloaded_numbers,
            status.downloaded,
            status.totalCount
        ) + " "

        // The populated view shows only when the total is positive. A total of zero hides it, and
        // a null view is skipped.
        if (status.totalCount > 0) {
            fragment.contentLibraryPopulatedView?.visibility = View.VISIBLE
        } else {
            fragment.contentLibraryPopulatedView?.visibility = View.GONE
        }

        queuedCount.text = "${status.queued} "
        filteredCount.text = "${status.filtered} "
    }
}
