/*
 * Runs lockdown commands through a UnifiedServiceProxy, moving each call onto the dispatcher held
 * by ViewProviderHolder; the companion gives LazyHolder the factory that builds an instance from a
 * Context.
 */
package app.lockdown4

import android.os.RemoteException
import app.holder.LazyHolder
import app.holder.ViewProviderHolder
import kotlinx.coroutines.withContext
import service.bind.UnifiedServiceProxy

class LockdownActionPolicy(private val proxy: UnifiedServiceProxy) {
    
    @Throws(RemoteException::class)
    suspend fun performAction(action: String?) {
        // A RemoteException thrown by the proxy propagates out of withContext to the suspended
        // caller.
        withContext(ViewProviderHolder.INSTANCE.provider) {
            proxy.performAction(action)
        }
    }
    
    @Throws(RemoteException::class)
    suspend fun showAdminDialog() {
        withContext(ViewProviderHolder.INSTANCE.provider) {
            proxy.showAdminModeDialog()
        }
    }
    
    companion object : LazyHolder<LockdownActionPolicy>({ ctx ->
        val context = ctx.applicationContext
        val proxy = UnifiedServiceProxy(context)
        LockdownActionPolicy(proxy)
    })
}
