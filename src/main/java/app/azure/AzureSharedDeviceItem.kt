/*
 * Stores one boolean snapshot entry saying whether the shared-device session handler reports a
 * logged-in session, and leaves this entry out of partial snapshots.
 */
package app.azure

import app.shareddevice.SharedDeviceSessionHandler
import app.util2.KeyValueStore
import com.google.inject.Inject
import device.snapshot.SnapshotItem
import kotlinx.coroutines.runBlocking

class AzureSharedDeviceItem @Inject constructor(
    private val ssoAuthenticator: SharedDeviceSessionHandler) : SnapshotItem() {

    override fun add(items: KeyValueStore) {
        // runBlocking holds the calling thread until checkLoggedIn completes, so the value is
        // stored before add returns.
        items.putBoolean(ITEM_NAME, runBlocking { ssoAuthenticator.checkLoggedIn() })
    }

    override fun getName(): String = ITEM_NAME

    override fun isNeededForPartialSnapshot() = false

    companion object {
        private const val ITEM_NAME = "AZURE_SHARED_DEVICE"
    }
}
