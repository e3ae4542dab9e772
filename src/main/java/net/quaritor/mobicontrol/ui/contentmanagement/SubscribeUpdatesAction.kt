/*
 * Collects library-change results with the upstream running on the fallback dispatcher. Each
 * successful result updates the items. The first failed result, or any exception, ends collection
 * and goes to the error action.
 */
package net.quaritor.mobicontrol.ui.contentmanagement

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach

suspend fun ContentLibraryFragment.subscribeUpdatesAction(viewModel: ContentLibraryViewModel) {
    viewModel.subscribeContentLibraryChanged()
        .flowOn(dispatcherProvider.fallbackCatalog())
        .onEach { updateItemsAction(viewModel, it.getOrThrow()) }
        .catch { updateErrorAction(it) }
        .collect()
}
