/*
 * Gets the installed application list from a UnifiedServiceProxy, running the call on
 * ViewProviderHolder's provider context and turning a null reply into an empty list. The companion
 * hands LazyHolder a factory that wraps its argument in a proxy.
 */
package appinfo

import android.content.pm.ApplicationInfo
import android.os.RemoteException
import app.holder.LazyHolder
import app.holder.ViewProviderHolder
import kotlinx.coroutines.withContext
import service.bind.UnifiedServiceProxy

class AppInfoPolicy(private val proxy: UnifiedServiceProxy) {
    companion object : LazyHolder<AppInfoPolicy>({ AppInfoPolicy(UnifiedServiceProxy(it)) })

    @Throws(RemoteException::class)
    suspend fun getInstalledApplications(): List<ApplicationInfo> =
        withContext(ViewProviderHolder.INSTANCE.provider) { proxy.getInstalledApplications() ?: emptyList() }
}
