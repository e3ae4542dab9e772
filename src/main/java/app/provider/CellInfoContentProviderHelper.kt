/*
 * Serves cell information as a Cursor, either from the telephony manager's current list or from a
 * fresh update request that the caller waits on for up to one second. query chooses the path,
 * requestCellInfo turns the callback-based requestCellInfoUpdate into a suspend call, and any list
 * obtained goes through toCursor. typeOf labels 5G NR cells "nr" and passes every other cell type
 * to the superclass.
 */
package app.provider

import android.content.Context
import android.database.Cursor
import android.telephony.CellInfo
import android.telephony.CellInfoNr
import android.telephony.TelephonyManager
import app.catalog.provider.CatalogSource
import com.google.inject.Inject
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.slf4j.LoggerFactory
import kotlin.coroutines.resume

class CellInfoContentProviderHelper @Inject constructor(
    val context: Context,
    private val dispatcherProvider: CatalogSource,
) : CellInfoTypeProvider(context) {
    private val LOG = LoggerFactory.getLogger(CellInfoTypeProvider::class.java)

    /**
     * Only the exact method name "requestCellInfoUpdate" blocks the calling thread in runBlocking.
     * Any other value, including null, reads allCellInfo. A null list from either path gives a
     * null Cursor.
     */
    override fun query(method: String?, args: Array<String>?): Cursor? =
        when (method) {
            "requestCellInfoUpdate" -> runBlocking { requestCellInfo() }
            else -> telephonyManager()?.allCellInfo
        }?.toCursor()

    override fun typeOf(cellInfo: CellInfo): String? = when (cellInfo) {
        is CellInfoNr -> "nr"
        else -> super.typeOf(cellInfo)
    }

    suspend fun requestCellInfo(): List<CellInfo>? {
        LOG.debug("begin")

        // Give up after a second and return null
        return withTimeoutOrNull(1000L) {
            // Every path below resumes with a list or null. The isActive checks stop a callback
            // that arrives after the timeout from resuming a continuation that has already been
            // cancelled.
            suspendCancellableCoroutine<List<CellInfo>?> { continuation ->
                try {
                    telephonyManager()?.requestCellInfoUpdate(
                        dispatcherProvider.unavailableCatalog().asExecutor(),
                        object : TelephonyManager.CellInfoCallback() {

                            override fun onCellInfo(cellInfo: List<CellInfo>) {
                                if (continuation.isActive) {
                                    continuation.resume(cellInfo)
                                }
                            }

                            override fun onError(errorCode: Int, detail: Throwable?) {
                                if (continuation.isActive) {
                                    LOG.warn("onError()")
                                    continuation.resume(null)
                                }
                            }
                        },
                    ) ?: run {
                        LOG.warn("telephonyManager is null")
                        // Reached when telephonyManager() is null, so the caller gets null at once
                        // instead of waiting out the timeout.
                        continuation.resume(null)
                    }
                } catch (e: UnsupportedOperationException) {
                    // implementation may not support requestCellInfoUpdate()
                    LOG.error("Failed to call requestCellInfoUpdate()", e)
                    continuation.resume(null)
                }
            }
        }
    }
}
