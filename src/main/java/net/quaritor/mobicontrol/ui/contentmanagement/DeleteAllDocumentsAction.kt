/*
 * Deletes the on-demand file content, toasts the deleted count on the idle dispatcher, then
 * refreshes the current folder's items and logs the deletion.
 */
package net.quaritor.mobicontrol.ui.contentmanagement

import kotlinx.coroutines.withContext
import net.quaritor.mobicontrol.core.R

suspend fun ContentLibraryFragment.deleteAllDocumentsAction(viewModel: ContentLibraryViewModel) {
    val count = viewModel.deleteOnDemandFilesContent()
    withContext(dispatcherProvider.idleCatalog()) {
        deleteAllDocumentsToastAction(count)
    }
    viewModel.notifyContentLibraryItemsChanged(currentFolderId)
    viewModel.logEvent(getString(R.string.str_eventlog_deleted_all_files))
}
