/*
 * Stores the new items and redraws the whole list if an adapter is attached. It then asks the view
 * model to refresh download status and stops the spinner.
 */
package net.quaritor.mobicontrol.ui.contentmanagement

import app.content.ContentItem
import net.quaritor.mobicontrol.preconditions.Preconditions

internal suspend fun ContentLibraryFragment.updateItemsAction(viewModel: ContentLibraryViewModel, items: List<ContentItem>) {
    contentLibraryItems = items
    Preconditions.actIfNotNull(recyclerView?.adapter) {
        it.notifyDataSetChanged()
    }
    viewModel.notifyDownloadStatusUpdate()
    swipeRefreshLayout?.isRefreshing = false
}
