/*
 * Binds to a remote service found through an intent action and accepts it only when the package's
 * first signing certificate hashes to a fixed SHA-256 value or matches the platform signature.
 * After binding it waits a bounded time for the connection. getService and releaseService run
 * under one mutex, while the ServiceConnection callbacks update the shared fields and a StateFlow
 * that getService suspends on. On connect, the proxy registers once by sending the handle types
 * and callback, and it keeps the returned uuid until release or disconnect.
 */
package net.quaritor.comm

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import java.security.MessageDigest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import org.slf4j.LoggerFactory

/**
 * Bind to `CommMuxService`
 *
 */
class CommMuxServiceProxy(
    private val context: Context,
    private val handleTypes: ByteArray,
    private val intentAction: String,
    private val callback: CommMuxCallback
) : ServiceConnection {
    /**
     * Set to true in onServiceConnected and back to false on release or disconnect; getService
     * suspends until it reads true.
     */
    private val connectedState = MutableStateFlow(false)
    private val mutex = Mutex()
    private var commMuxService: CommMuxService? = null
    /**
     * Blank means no registration for the current binding; onServiceConnected fills it only while
     * it is blank, so one binding registers at most once.
     */
    private var connectionUuid: String = ""

    companion object {
        const val TIMEOUT_MS = 5000L
        private val LOG = LoggerFactory.getLogger(CommMuxServiceProxy::class.java)
    }

    /**
     * Writes each byte as two uppercase hex digits, so bytes 0x0A and 0xFF become "0AFF"; a null
     * array gives null.
     */
    private fun ByteArray?.toHex(): String? =
        this?.joinToString(separator = "") { String.format("%02X", it) }

    /**
     * Only the first entry of the signatures array is hashed, and its uppercase hex digest is
     * compared with the constant; no signatures or any exception gives false.
     */
    private fun PackageInfo.isVendorSigned(): Boolean =
        try {
            val vendorSignature = "867F2648D24C3DCA2F59B9E75AB6FEB8CA56663365369FA3C95FF603E5A1BA67"
            val sha256 = MessageDigest.getInstance("SHA-256")
            val sigs = this.signatures?.asList().orEmpty()
            var result = false
            if (sigs.isNotEmpty()) {
                sha256.update(sigs[0].toByteArray())
                val hex = sha256.digest().toHex()
                result = vendorSignature == hex
            }
            result
        } catch (e: Exception) {
            LOG.warn("Caller application is not Examplecorp signed", e)
            false
        }

    /**
     * Bind to the service. If the service is already bounded, return the [CommMuxService] directly
     * Once gets bounded, [onServiceConnected] will be triggered
     *
     * @return [CommMuxService] if the service is bounded, otherwise NULL
     */

    suspend fun getService(): CommMuxService? {
        LOG.debug("begin")
        mutex.withLock {
            when {
                // On the main thread no bind is attempted and the current field is returned as is,
                // so a first call from there yields null.
                Looper.myLooper() == Looper.getMainLooper() -> {
                    LOG.warn("getService() from Main thread will yield null if this is the first call")
                    return commMuxService
                }
                commMuxService != null -> {
                    LOG.debug("Service already bound.")
                    return commMuxService
                }
                else -> {
                    LOG.debug("Service is not bound. Create binding.")
                    // Asks the package manager which service answers the action; null means no
                    // installed package handles it.
                    val sibs = context.packageManager.resolveService(Intent(intentAction), 0)
                    if (sibs != null) {
                        // Compatibility mode, check for the release key or platform key
                        @Suppress("DEPRECATION") val si = context.packageManager.getPackageInfo(
                            sibs.serviceInfo.applicationInfo.packageName, PackageManager.GET_SIGNATURES
                        )
                        when {
                            // Either check is enough: the certificate hash match, or a signature
                            // match with the "android" platform package.
                            si.isVendorSigned() || (context.packageManager.checkSignatures(
                                "android",
                                si.packageName
                            ) == PackageManager.SIGNATURE_MATCH) -> {
                                // The bind uses an explicit component built from the resolved
                                // package and class name rather than the action intent.
                                val sistart = Intent()
                                sistart.component = ComponentName(
                                    sibs.serviceInfo.applicationInfo.packageName,
                                    sibs.serviceInfo.name
                                )
                                val result = context.bindService(sistart, this, Context.BIND_AUTO_CREATE)
                                if (result) {
                                    // Waits up to 5000 ms for connectedState to turn true while
                                    // still holding the mutex, so concurrent callers queue. On
                                    // timeout it only logs and then returns whatever
                                    // commMuxService holds, possibly null.
                                    withTimeoutOrNull(TIMEOUT_MS) {
                                        connectedState.first { it }
                                    } ?: run {
                                        LOG.error("Couldn't connect before time out")
                                    }
                                }
                                LOG.debug("commMuxService: {}, result: {}", commMuxService, result)
                                return commMuxService
                            }
                            else -> {
                                LOG.error("Permission denial: agent is not release signed or platform signed!")
                                return null
                            }
                        }
                    } else {
                        LOG.error("No Comm service is found. Make sure Mobicontrol agent is installed and newer than 14.4.7.b1103")
                        return null
                    }
                }
            }
        }
    }

    /**
     * Close the connection.
     */

    @Throws(RemoteException::class)
    suspend fun releaseService() {
        LOG.debug("begin")
        mutex.withLock {
            // A status query with the current uuid runs only when a registration exists, and it
            // happens before unbinding.
            commMuxService?.let {
                if (connectionUuid.isNotBlank()) {
                    val result = it.queryStatus(connectionUuid)
                    LOG.info("disconnectCommService $result")
                }
            }
            // unbindService throws IllegalArgumentException when this connection is not bound, for
            // example on a second release; that is logged and the fields are still reset.
            try {
                context.unbindService(this@CommMuxServiceProxy)
            } catch (e: IllegalArgumentException) {
                LOG.warn("Service was not bound", e)
            }
            connectedState.value = false
            connectionUuid = ""
            commMuxService = null
        }
    }

    /**
     * Triggered when service is bounded
     */

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        LOG.debug("begin")
        // If asInterface gives null, the field becomes null and the method returns without
        // touching connectedState, so getService keeps waiting until its timeout.
        val commMuxService = CommMuxService.CommMuxServiceStub.asInterface(binder)
        this@CommMuxServiceProxy.commMuxService = commMuxService
        commMuxService?.let {
            // Connect once per binding
            if (connectionUuid.isBlank()) {
                connectionUuid = try {
                    // A null result or a RemoteException leaves the uuid blank, yet connectedState
                    // still turns true so getService stops waiting.
                    it.sendCommand(handleTypes, callback) ?: ""
                } catch (e: RemoteException) {
                    LOG.error("Couldn't connect to comm service", e)
                    ""
                }
                LOG.info("connection uuid [$connectionUuid]")
            }
            connectedState.value = true
        } ?: run {
            // If service is null, do nothing
            return
        }
        LOG.debug("end")
    }

    /**
     * Triggered when service is disconnected.
     */

    override fun onServiceDisconnected(name: ComponentName?) {
        LOG.debug("begin")
        // Only local state is cleared here and nothing is unbound; because the uuid is blank
        // again, the next onServiceConnected registers anew.
        connectedState.value = false
        commMuxService = null
        connectionUuid = ""
    }
}
