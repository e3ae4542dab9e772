/*
 * Exposes a remote service, reached through an IBinder, as suspend functions: each public method
 * runs one interface call inside the inherited useService helper and returns whatever that block
 * yields. toService builds the typed interface from a binder, and serviceName overrides the
 * identifier declared by the base class.
 */
package service.bind

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.IBinder
import android.service.notification.StatusBarNotification
import net.quaritor.mobicontrol.sharedservice.contracts.SotiUnifiedServiceResponse
import unifiedapi.EventListener
import unifiedapi.UnifiedServiceInterface

class UnifiedServiceProxy(context: Context) : BaseServiceProxy<UnifiedServiceInterface>(context) {

    override val serviceName: String = "START_UNIFIED_SERVICE"

    override fun toService(binder: IBinder): UnifiedServiceInterface {
        // asInterface is the standard AIDL Stub conversion, returning the local object in the same
        // process or a proxy that marshals calls across processes.
        return UnifiedServiceInterface.Stub.asInterface(binder)
    }

    suspend fun registerEventListener(listener: EventListener?) {
        this.useService { service ->
            service.registerEventListener(listener)
        }
    }

    suspend fun showAdminModeDialog() {
        this.useService { service ->
            service.showAdminDialog()
        }
    }

    suspend fun getInstalledApplications(): List<ApplicationInfo>? {
        return this.useService { service ->
            service.installedApps
        }
    }

    suspend fun unregisterEventListener() {
        this.useService { service ->
            service.unregisterEventListeners()
        }
    }

    suspend fun resolveMacro(macro: String?): String? {
        return this.useService { service ->
            service.replaceMacros(macro)
        }
    }

    suspend fun performAction(action: String?) {
        this.useService { service ->
            service.performAction(action)
        }
    }

    suspend fun executeScript(script: String?): SotiUnifiedServiceResponse? {
        return this.useService { service ->
            service.executeScript(script)
        }
    }

    suspend fun getNotifications(): List<StatusBarNotification?> {
        return this.useService { service ->
            service.activeNotifications.toList()
        } ?: emptyList()
    }

    suspend fun cancelNotification(key: String?) {
        this.useService { service ->
            service.cancelNotification(key)
        }
    }
}
