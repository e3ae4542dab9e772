/*
 * A thin suspend wrapper that passes the list straight to showDownloadMessage.
 */
package net.quaritor.mobicontrol.ui.contentmanagement

import app.content.ContentItem

internal suspend fun ContentLibraryFragment.showDownloadMessageAction(list: List<ContentItem>) {
    showDownloadMessage(list)
}
