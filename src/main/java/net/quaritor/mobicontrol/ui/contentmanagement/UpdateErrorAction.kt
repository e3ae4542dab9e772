/*
 * Reports an update failure, then stops the swipe-refresh spinner if the layout exists.
 */
package net.quaritor.mobicontrol.ui.contentmanagement

import net.quaritor.mobicontrol.preconditions.Preconditions

internal suspend fun ContentLibraryFragment.updateErrorAction(e: Throwable) {
    Preconditions.fail(e)
    swipeRefreshLayout?.isRefreshing = false
}
