package net.quaritor.mobicontrol.ui.contentmanagement

import net.quaritor.mobicontrol.preconditions.Preconditions

/**
 * Handles errors that occur during total download count collection.
 * This class is responsible for reporting any exceptions encountered.
 */
internal object TotalDownloadCountsErrorHandler {
    /**
     * Handles an exception by reporting it through [Preconditions.fail].
     *
     * @param e The throwable to handle
     */
    fun handle(e: Throwable) {
        // This is reached from the count flow's catch, so the count updates have already stopped
        // when it runs.
        Preconditions.fail(e)
    }
}
