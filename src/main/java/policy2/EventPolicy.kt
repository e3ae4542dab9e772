/*
 * Registers and unregisters an event listener on a UnifiedServiceProxy, running each call on
 * ViewProviderHolder's dispatcher. The companion gives LazyHolder a builder that wraps the
 * application context in a new proxy.
 */
package policy2

import android.os.RemoteException
import app.holder.LazyHolder
import app.holder.ViewProviderHolder
import kotlinx.coroutines.withContext
import service.bind.UnifiedServiceProxy
import unifiedapi.EventListener

class EventPolicy(
    private val proxy: UnifiedServiceProxy
) {

    @Throws(RemoteException::class)
    suspend fun register(listener: EventListener) {
        // The listener call runs on ViewProviderHolder's dispatcher. A RemoteException reaches the
        // caller.
        withContext(ViewProviderHolder.INSTANCE.provider) { proxy.registerEventListener(listener) }
    }

    @Throws(RemoteException::class)
    suspend fun unregister() {
        withContext(ViewProviderHolder.INSTANCE.provider) { proxy.unregisterEventListener() }
    }

    /**
     * Passing applicationContext keeps the proxy from holding a shorter-lived context such as an
     * activity.
     */
    companion object : LazyHolder<EventPolicy>({ context ->
        EventPolicy(
            UnifiedServiceProxy(context.applicationContext)
        )
    })
}
