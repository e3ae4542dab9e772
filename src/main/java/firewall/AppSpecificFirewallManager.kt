/*
 * Manages an Always-On VPN with lockdown through DevicePolicyManager, and decides which packages
 * may bypass it on the current network. applyRules parses text rules into allow and deny maps
 * keyed by Wi-Fi network name, mobile data or a wildcard. setProxyEnabled picks a VPN package and
 * recomputes the bypass set from those maps for the active network. Network-change messages repeat
 * that computation while the feature is on, and notification-refresh messages snooze the system
 * VPN notification.
 */
package firewall

import app.agent.QualifierAnnotation
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.service.notification.NotificationListenerService
import com.google.inject.Inject
import kotlinx.coroutines.runBlocking
import app.messagebus.Message2
import app.messagebus.Subscriber
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import net.quaritor.mobicontrol.admin.Admin
import net.quaritor.mobicontrol.appcontrol.InstalledApplicationsList
import net.quaritor.mobicontrol.notification.SotiStatusBarNotificationListenerService
import app.netinfo.ConnectivityState
import app.notification.NotificationManagerException
import app.galmerio.PackageStateChecker
import app.packages.PackageVerifier
import kotlin.time.Duration.Companion.hours

@Subscriber
internal class AppSpecificFirewallManager @Inject constructor(
    private val context: Context,
    @Admin private val admin: ComponentName,
    @QualifierAnnotation private val agentPackageName: String,
    private val devicePolicyManager: DevicePolicyManager,
    private val installedApplicationsList: InstalledApplicationsList,
    private val networkInfo: ConnectivityState,
    private val packageManager: PackageManager,
    private val signatureDetector: PackageStateChecker
) : FirewallRules {

    /**
     * Maps a network key (a Wi-Fi network name, DATA_KEY or WILDCARD_KEY) to package names;
     * denyRules has the same shape.
     */
    private val allowRules = mutableMapOf<String, MutableSet<String>>()
    private val denyRules = mutableMapOf<String, MutableSet<String>>()
    /**
     * Stored before the VPN lookup, so it stays true even when setProxyEnabled returns false, and
     * later network changes keep retrying.
     */
    private var alwaysOnEnabled = false

    /**
     * The URL filter, proxy and blocked-URL settings are accepted and ignored.
     */
    override fun setUrlFilterEnabled(enabled: Boolean) = Unit

    override fun setProxyEnabled(enabled: Boolean): Boolean {
        alwaysOnEnabled = enabled
        val networkName = getActiveNetworkName()

        // Without a qualifying VPN package nothing is sent to the device policy manager.
        val agentName = findAlwaysOnVpnPackage() ?: return false

        // Passing null as the package clears Always-On; true turns on lockdown, and the set lists
        // the packages allowed to bypass it, always including the agent itself.
        devicePolicyManager.setAlwaysOnVpnPackage(
            admin,
            if (!alwaysOnEnabled) null else agentName,
            true,
            setOf(agentPackageName).union(getApplicableRule(networkName)))
        return true
    }

    override fun setProxy(host: String, port: Int) = Unit

    override fun getRuleTypes(): List<FirewallRules.FirewallRuleType> =
        listOf(FirewallRules.FirewallRuleType.RULE_ALLOW, FirewallRules.FirewallRuleType.RULE_DENY)

    /**
     * Rules are added to the existing sets, not replacing them, so repeated calls accumulate until
     * removeRules.
     */
    override fun applyRules(rules: MutableList<String>, ruleType: FirewallRules.FirewallRuleType) {
        val list = when (ruleType) {
            FirewallRules.FirewallRuleType.RULE_ALLOW -> allowRules
            FirewallRules.FirewallRuleType.RULE_DENY -> denyRules
            else -> throw IllegalArgumentException()
        }

        synchronized(this) {
            rules.forEach { parseRule(it, list) }
        }
    }

    override fun setBlockedUrls(urls: MutableList<String>) = Unit

    override fun removeRules(): Boolean {
        allowRules.clear()
        denyRules.clear()
        return true
    }

    @Throws(NotificationManagerException::class)
    fun getNotificationService(): NotificationListenerService = SotiStatusBarNotificationListenerService.getActiveService()

    // Field 0: comma-separated package names; field 1: network type; field 2: '+'-separated network names
    private fun parseRule(rule: String, list: MutableMap<String, MutableSet<String>>) {
        val parts = rule.split(';')
        // A rule without exactly two ';' separators throws, and rules earlier in the same call
        // stay applied.
        if (parts.size != 3) throw IllegalArgumentException()

        val appNames = parts[2].split('+').filter { it.isNotEmpty() }

        // For example "com.a,com.b;wifi;Home+Office" adds com.a and com.b under both "Home" and
        // "Office"; "com.a;data;" adds only under DATA_KEY; any other type such as
        // "com.a;all;Home" uses "Home" and DATA_KEY.
        val networkNames = when (parts[1]) {
            "wifi" -> appNames
            "data" -> listOf(DATA_KEY)
            else -> appNames.plus(DATA_KEY)
        }

        val urlFilter = parts[0].split(',')

        networkNames.filter { it.isNotEmpty() }.forEach { list.getOrPut(it) { mutableSetOf() }.addAll(urlFilter) }
    }

    /**
     * Returns the packages allowed to bypass the VPN lockdown on the given network.
     */
    private fun getApplicableRule(networkName: String): Set<String> {
        // Wildcard rules are left out for mobile data.
        val denyRules = denyRules[networkName] ?: emptySet()
        var allowRules = if (networkName == DATA_KEY) emptySet() else getWildcardAllowRules()

        // An explicit allow list for the network is merged with the wildcard allows. If there is
        // none, a network deny list discards the wildcard allows. Example: allow["*"]={a},
        // deny["Home"]={b} gives an empty set here for "Home".
        allowRules = this.allowRules[networkName]?.union(allowRules) ?: when {
            denyRules.isNotEmpty() -> emptySet()
            else -> allowRules
        }

        return when {
            // Otherwise every installed package that is not denied may bypass; this blocks the
            // calling thread while the list loads.
            allowRules.isNotEmpty() -> allowRules
            else -> runBlocking { installedApplicationsList.getAppPackageNameList().filterNotNull() }.subtract(denyRules.union(if (networkName == DATA_KEY) emptySet() else getWildcardDenyRules()))
        }
    }

    /**
     * Falls back to mobile data if Wi-Fi is on but no network name is known.
     */
    private fun getActiveNetworkName() = if (networkInfo.isWifiEnabled) networkInfo.networkName ?: DATA_KEY else DATA_KEY

    private fun getWildcardAllowRules() = allowRules[WILDCARD_KEY] ?: emptySet()
    private fun getWildcardDenyRules() = denyRules[WILDCARD_KEY] ?: emptySet()

    private fun findAlwaysOnVpnPackage(): String? {
        // The first package that is platform-signed or reported enabled wins, in the order the
        // package manager returns the services.
        val intent = Intent(VPN_SERVICE_ACTION)
        val hasVpnServices = packageManager
            .queryIntentServices(intent, 0)
            .map { it.serviceInfo.packageName }

        return hasVpnServices
            .filter { it != "net.quaritor.vpn" }
            .firstOrNull { PackageVerifier.isPlatformSigned(context, it) || signatureDetector.isPackageEnabled(it) }
    }

    @Subscriptions(
        Subscription("net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED"),
        Subscription("net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_RSSI_CHANGED"))
    /**
     * Recomputing on each network or signal change keeps the bypass set matching the active
     * network.
     */
    fun onNetworkChanged() {
        if (alwaysOnEnabled) {
            setProxyEnabled(true)
        }
    }

    // Snoozes the system VPN notification for an hour while Always-On is active.
    @Subscriptions(Subscription("net.quaritor.mobicontrol.notification.refresh"))
    fun onNotificationRefresh(message: Message2) {
        if (alwaysOnEnabled) {
            // getNotificationService can throw NotificationManagerException, which is not caught
            // here.
            val notifications = getNotificationService().activeNotifications

            notifications
                .filter { it.packageName == "android" && it.tag == "Vpn" }
                .forEach { getNotificationService().snoozeNotification(it.key, 1.hours.inWholeMilliseconds) }
        }
    }

    companion object {
        /**
         * Rules for mobile data live under this key; WILDCARD_KEY rules apply to every Wi-Fi
         * network but never to data.
         */
        private const val DATA_KEY = "!data!"
        private const val WILDCARD_KEY = "*"
        /**
         * The intent action VPN service implementations declare, used to find candidate packages.
         */
        private const val VPN_SERVICE_ACTION = "android.net.VpnService"
    }
}
