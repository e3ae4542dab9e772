package net.quaritor.mobicontrol.ui.contentmanagement

/**
 * Updates item download progress in the UI.
 * This class is responsible for notifying the fragment when an item's progress changes.
 */
internal class ItemDownloadProgressUpdater(
    private val fragment: ContentLibraryFragment
) {
    /**
     * Updates the UI for a specific item's download progress.
     *
     * @param fileId The ID of the file that has been updated
     */
    fun update(fileId: Int) {
        // This runs once per emitted ID, so a repeated ID refreshes the same row again.
        fragment.notifyItemChangedByFileId(fileId)
    }
}
