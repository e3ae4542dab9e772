/*
 * Deactivates another package's device admin receiver through EnterpriseAdminPolicy and reports
 * whether the platform no longer lists it as active. Packages whose name starts with
 * PACKAGE_NAME_PREFIX, in any letter case, are refused. The first receiver of the package that
 * DevicePolicyManager reports as an active admin is removed, and the result is checked after a
 * fixed 2-second sleep.
 */
package net.quaritor.mobicontrol.admin

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context

import com.google.inject.Inject

import enterprise.EnterpriseAdminPolicy

import net.quaritor.mobicontrol.appcontrol.PackageInfoManager

import org.slf4j.LoggerFactory

class SotiPlus125DisableDeviceAdminManager @Inject constructor(
    context: Context,
    private val packageInfoManager: PackageInfoManager,
) : DisableDeviceAdminManager {
    private val devicePolicyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
    private val sotiEnterpriseAdminPolicy = EnterpriseAdminPolicy(context)

    /**
     * Returns false when the package is refused, has no receivers or has no active admin receiver;
     * otherwise it returns the result of checkStatus after removal.
     */
    override fun deactivateAdmin(packageName: String): Boolean = when {
        isMobiControlPackage(packageName) -> {
            LOGGER.debug("Cannot deactivate {} due to security reasons", packageName)
            false
        }
        else -> fetchActiveComponentName(packageName)?.also { sotiEnterpriseAdminPolicy.removeActiveAdmin(it) }?.let { checkStatus(it) } ?: false
    }

    fun fetchActiveComponentName(packageName: String): ComponentName? =
        packageInfoManager.getPackageReceiversInfo(packageName)?.receivers?.firstOrNull {
            devicePolicyManager.isAdminActive(ComponentName(packageName, it.name))
        }?.let { ComponentName(packageName, it.name) }

    fun checkStatus(componentName: ComponentName): Boolean {
        delay()
        val deactivated = !devicePolicyManager.isAdminActive(componentName)
        LOGGER.debug("isAdminActive! {}", deactivated)
        return deactivated
    }

    private fun isMobiControlPackage(packageName: String): Boolean = packageName.startsWith(PACKAGE_NAME_PREFIX, ignoreCase = true)

    /**
     * Blocks the calling thread for DELAY ms; an interrupt is only logged, and the status is then
     * checked straight away.
     */
    private fun delay() {
        try {
            Thread.sleep(DELAY)
        } catch (e: InterruptedException) {
            LOGGER.debug("Failed to wait for checking admin active status.")
        }
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(SotiPlus125DisableDeviceAdminManager::class.java)

        const val DELAY: Long = 2000
        const val PACKAGE_NAME_PREFIX = "net.quaritor.mobicontrol"
    }
}
