/*
 * Binds on demand to a remote service located by intent action, turns its binder into a typed
 * interface and caches that for later calls. useService resolves the component, binds through a
 * mutex and runs the caller's block. If the binder is dead, the block is retried once after
 * unbinding. The connection callbacks complete the pending bind and keep the cache current.
 */
package service.bind

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ResolveInfo
import android.os.DeadObjectException
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import java.util.concurrent.atomic.AtomicReference

abstract class BaseServiceProxy<T>(
    private val context: Context
) : ServiceConnection {

    /**
     * Holds the cached interface. It is filled by onServiceConnected and emptied by disconnect,
     * releaseBinding and onServiceDisconnected.
     */
    private val service = AtomicReference<T?>()
    /**
     * Holds the deferred for the bind attempt now waiting. It is null outside bindService, so a
     * later reconnect callback only refreshes the cache.
     */
    private var continuation: CompletableDeferred<T>? = null
    /**
     * Lets only one coroutine start a bind at a time. Others wait here and then reuse the cached
     * result.
     */
    private val bindMutex = Mutex()

    companion object {
        private const val TIMEOUT_MS = 5000L

        private const val TAG = "BaseSotiUnifiedServiceProxy"

        private const val SERVICE_PACKAGE_PREFIX = "net.quaritor.mobicontrol.service."
    }

    abstract fun toService(binder: IBinder): T

    abstract val serviceName: String

    private suspend fun bindService(intent: Intent): T? {
        continuation = CompletableDeferred()
        val isBound = context.bindService(intent, this, Context.BIND_AUTO_CREATE or Context.BIND_ALLOW_ACTIVITY_STARTS)
        Log.d(TAG, "bindService: Bind result: {}, $isBound")
        if (!isBound) {
            continuation = null
            return null
        }
        try {
            // Waits at most 5000 ms for onServiceConnected to complete the deferred.
            return withTimeout(TIMEOUT_MS) {
                continuation?.await()
            }
        } catch (e: TimeoutCancellationException) {
            Log.e(TAG, "Timeout waiting for service", e)
            releaseBinding()
        } catch (e: CancellationException) {
            // Drops the binding when the caller is cancelled, then rethrows so the cancellation
            // still reaches the caller.
            releaseBinding()
            throw e
        } finally {
            continuation = null
        }

        return null
    }

    private suspend fun getService(intent: Intent): T {
        // The cache is read once without the lock and once again inside it, so a coroutine that
        // waited on the mutex reuses the service bound before it. A null result becomes a
        // RemoteException.
        return service.get() ?: bindMutex.withLock { service.get() ?: bindService(intent) }
            ?: throw RemoteException("Service binding timed out")
    }

    private suspend fun resolveService(): T {
        // The action string is the fixed prefix followed by the subclass's serviceName.
        val fullActionName = "$SERVICE_PACKAGE_PREFIX$serviceName"
        Log.i(TAG, "getService: $fullActionName")
        val info = queryService(context, fullActionName)
        val serviceName: String? = info?.serviceInfo?.name
        val packageName: String? = info?.serviceInfo?.packageName
        if (serviceName == null || packageName == null) {
            throw RemoteException("Unable to resolve service")
        }
        val intent = Intent().apply {
            component = ComponentName(packageName, serviceName)
        }
        Log.i(TAG, "getService:Intent for service with service name $serviceName $intent")
        return getService(intent)
    }

    private fun queryService(
        context: Context,
        action: String
    ): ResolveInfo? =
        context.packageManager.run {
            // Only the first matching service is used.
            queryIntentServices(Intent(action), 0)
                .firstOrNull()
        }

    @Synchronized
    private fun releaseBinding() {
        service.set(null)
        context.unbindService(this)
    }

    @Synchronized
    private fun disconnect() = service.getAndSet(null)?.let {
        context.unbindService(this)
    }

    suspend fun <R> useService(block: suspend (T) -> R): R? {
        try {
            resolveService()?.let {
                return block(it)
            }
        } catch (e: DeadObjectException) {
            Log.w(TAG, "Service is dead. Attempting to rebind...", e)
        }

        // Clear the binding and retry once
        return try {
            // Clearing the cache first makes resolveService bind anew instead of returning the
            // dead interface.
            disconnect()
            resolveService()?.let { block(it) }
        } catch (e: DeadObjectException) {
            Log.e(TAG, "useSafeService: Service still dead after retry. ", e)
            null
        }
    }

    override fun onServiceConnected(name: ComponentName, binder: IBinder) {
        val s = toService(binder)
        service.set(s)
        // Wakes the bindService call that is waiting, if there is one.
        continuation?.complete(s)
    }

    override fun onServiceDisconnected(name: ComponentName) {
        // Only the cache is cleared here, so the next getService call binds again.
        service.set(null)
    }
}
