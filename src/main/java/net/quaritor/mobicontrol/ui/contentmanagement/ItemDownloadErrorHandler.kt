package net.quaritor.mobicontrol.ui.contentmanagement

import net.quaritor.mobicontrol.preconditions.Preconditions

/**
 * Handles errors that occur during item download progress collection.
 * This class is responsible for reporting any exceptions encountered.
 */
internal object ItemDownloadErrorHandler {
    /**
     * Handles an exception by reporting it through [Preconditions.fail].
     *
     * @param e The throwable to handle
     */
    fun handle(e: Throwable) {
        // This is reached from the item flow's catch, and no further item updates arrive after it.
        Preconditions.fail(e)
    }
}
