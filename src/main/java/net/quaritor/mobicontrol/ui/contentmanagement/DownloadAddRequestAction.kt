/*
 * Starts downloading every item by handing the request straight to the view model.
 */
package net.quaritor.mobicontrol.ui.contentmanagement

suspend fun ContentLibraryFragment.downloadAddRequestAction(viewModel: ContentLibraryViewModel) {
    viewModel.downloadAll()
}
