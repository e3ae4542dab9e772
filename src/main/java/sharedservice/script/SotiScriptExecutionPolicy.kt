/*
 * Runs scripts through the unified service proxy inside the coroutine context held by
 * ViewProviderHolder. The companion gives LazyHolder a factory that builds an instance from the
 * application context.
 */
package sharedservice.script

import android.content.Context
import android.os.RemoteException
import app.holder.LazyHolder
import app.holder.ViewProviderHolder
import kotlinx.coroutines.withContext
import net.quaritor.mobicontrol.sharedservice.contracts.SotiUnifiedServiceResponse
import service.bind.UnifiedServiceProxy

class SotiScriptExecutionPolicy(val proxy: UnifiedServiceProxy) {

    @Throws(RemoteException::class)
    suspend fun executeScript(script: String): SotiUnifiedServiceResponse? {
        // The proxy call happens inside this context, not on the caller's context.
        return withContext(ViewProviderHolder.INSTANCE.provider) {
            proxy.executeScript(script)
        }
    }

    companion object : LazyHolder<SotiScriptExecutionPolicy>({ context: Context ->
        SotiScriptExecutionPolicy(UnifiedServiceProxy(context.applicationContext))
    })
}
