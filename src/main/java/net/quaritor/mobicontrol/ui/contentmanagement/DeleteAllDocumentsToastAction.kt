/*
 * Toasts the cleared-cache plural string, where count both picks the plural form and fills its
 * format argument.
 */
package net.quaritor.mobicontrol.ui.contentmanagement

import net.quaritor.mobicontrol.core.R

internal suspend fun ContentLibraryFragment.deleteAllDocumentsToastAction(count: Int) {
    toastManager.show(
        resources.getQuantityString(
            R.plurals.cm_cleared_cache,
            count,
            count
        )
    )
}
