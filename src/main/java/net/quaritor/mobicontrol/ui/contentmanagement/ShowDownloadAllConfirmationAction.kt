/*
 * Reads the not-downloaded files from the view model and shows the download message for them on
 * the idle dispatcher. Cancellation is rethrown, and any other throwable goes to
 * Preconditions.fail.
 */
package net.quaritor.mobicontrol.ui.contentmanagement

import java.util.concurrent.CancellationException

import kotlinx.coroutines.withContext
import net.quaritor.mobicontrol.preconditions.Preconditions

internal suspend fun ContentLibraryFragment.showDownloadAllConfirmationAction(viewModel: ContentLibraryViewModel) = try {
    val list = viewModel.notDownloadedFiles
    withContext(dispatcherProvider.idleCatalog()) {
        showDownloadMessageAction(list)
    }
} catch (e: CancellationException) {
    // Coroutine cancellation must propagate
    throw e
} catch (e: Throwable) {
    Preconditions.fail(e)
}
