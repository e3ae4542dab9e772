/*
 * Connects the agent to the external VPN app's bound service so that app can keep an Always-On VPN
 * in step with network changes. The VPN app calls back through alwaysOnCallback to turn listening
 * on or off. Enabling persists a settings flag and registers a network callback; disabling removes
 * the flag and unregisters the callback. Each network event binds to the VPN service, registers
 * the callback again and reports the change. At post-startup the stored flag brings the listener
 * back, and an agent wipe asks the VPN app to wipe before listening stops.
 */
package app.alwayson

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.IBinder
import android.os.RemoteException
import androidx.annotation.VisibleForTesting
import app.certificate.PackageSignatureVerifier
import app.certificate.WrappedMobiControlException
import app.control.ServiceConnector
import app.messagebus.Subscriber
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import app.netinfo.ConnectivityState
import app.settings.SettingsKey
import app.settings.SettingsStorage
import app.settings.StorageValue
import app.util2.PackageInspector
import app.util2.TimeOutFactory
import allowedapps.AllowedAppsRepository
import allowedapps.AppPermission
import comm.messages.SubscriberFix
import comm.messages.SubscriberFixException
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject

@Subscriber
open class AlwaysOnVpnService @Inject constructor(
    context: Context,
    timeOutFactory: TimeOutFactory,
    private val apiStorage: AllowedAppsRepository,
    private val callerVerificationService: PackageSignatureVerifier,
    private val networkInfo: ConnectivityState,
    private val settingsStorage: SettingsStorage,
    private val packageInfoRetriever: PackageInspector
) : ServiceConnector<VpnServiceInterface>(context, timeOutFactory), SubscriberFix {
    private val connectivityManager: ConnectivityManager =
        context.getSystemService(ConnectivityManager::class.java) as ConnectivityManager

    /**
     * Tracks whether networkCallback is currently registered. Both the register and unregister
     * paths flip it with compareAndSet, so repeated enables register once and a disable
     * unregisters only a callback that was actually registered.
     */
    private val networkListenerRegistered = AtomicBoolean(false)

    /**
     * Handed to the VPN service on every bind. The three on... notifications route to
     * enableAlwaysOn, releaseService and disableAlwaysOn. Direct requests to enable or disable
     * Always-On are refused by returning false.
     */
    protected open val alwaysOnCallback: AlwaysOnVpnCallback.Stub = object : AlwaysOnVpnCallback.Stub() {
        override fun onAlwaysOnEnabled() {
            enableAlwaysOn()
        }

        override fun onReleaseService() {
            releaseService()
        }

        override fun disableAlwaysOnVpn(): Boolean {
            logger.debug("Disabling of Always-On VPN is not supported.")
            return false
        }

        override fun enableAlwaysOnVpn(restart: Boolean): Boolean {
            logger.debug("Enabling of Always-On VPN is not supported.")
            return false
        }

        override fun onAlwaysOnDisabled() {
            disableAlwaysOn()
        }
    }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // For versions prior to O we want to call this on onAvailable
                notifyNetworkChange()
            }

            super.onAvailable(network)
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            // From documentation:
            // When a network has connected, onCapabilitiesChanged() will be always invoked immediately after
            // onAvailable(). For O devices, we can use onCapabilitiesChanged only.
            notifyNetworkChange()

            super.onCapabilitiesChanged(network, networkCapabilities)
        }

        // Losing a matching network is reported as well, so the VPN side learns about drops as
        // well as new or changed networks.
        override fun onLost(network: Network) {
            notifyNetworkChange()

            super.onLost(network)
        }
    }

    private fun isVpnAppInstalled(): Boolean =
        packageInfoRetriever.isInstalled("net.quaritor.vpn")

    /**
     * Builds a matcher from the repository's entries for the VPN package under the SOTI_VPN
     * permission, then checks the installed package against it. A WrappedMobiControlException from
     * either step counts as not verified.
     */
    private fun isVpnPackageVerified(): Boolean {
        return try {
            val matcher = apiStorage.createSignatureMatcher(
                    listOf("net.quaritor.vpn"),
                    AppPermission.SOTI_VPN
            )

            callerVerificationService.isPackageTrusted("net.quaritor.vpn", matcher)
        } catch (e: WrappedMobiControlException) {
            logger.error("Error verifying package net.quaritor.vpn", e)
            false
        }
    }

    private fun registerNetworkListener() {
        // Only the caller that flips false to true goes on to register; any later or concurrent
        // caller returns here.
        if (!networkListenerRegistered.compareAndSet(false, true)) {
            return
        }
        // A NetworkRequest with two transport types matches a network on either one, so any
        // internet-capable Wi-Fi or cellular network triggers the callback.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()

        connectivityManager.registerNetworkCallback(request, networkCallback)
    }

    /**
     * Called when network state is changed. Notifies the VPN service.
     */
    private fun notifyNetworkChange() {
        try {
            val vpnService = getVpnService()
            // The callback is registered before each notification, so whichever connection
            // getVpnService returns has it.
            vpnService.registerCallback(alwaysOnCallback)
            vpnService.onNetworkChanged()
        } catch (e: RemoteException) {
            logger.error("Error notifying network change", e)
            // If the failed call comes with the app no longer installed, the flag and listener are
            // removed. If the app is still installed, state is kept and the next network event
            // tries again.
            if (!isVpnAppInstalled()) {
                logger.info("Example Tunnel app is not installed. Cleaning up.")
                disableAlwaysOn()
            }
        }
    }

    /**
     * Binds and registers the callback only when the VPN package passes signature verification; a
     * RemoteException is rethrown as SubscriberFixException. An unverified package only logs a
     * warning and nothing is bound.
     */
    override fun fix() {
        if (isVpnPackageVerified()) {
            logger.debug("Subscriber is verified bind to VPN app")
            try {
                val vpnService = getVpnService()
                vpnService.registerCallback(alwaysOnCallback)
            } catch (e: RemoteException) {
                throw SubscriberFixException("Remote service call failed", e)
            }
        } else {
            logger.warn("net.quaritor.vpn packaged is not verified")
        }
    }

    override fun getFromBinder(binder: IBinder): VpnServiceInterface {
        return VpnServiceInterface.Stub.asInterface(binder)
    }

    /**
     * Synchronized so callers from the network callback and the message bus request the binding
     * one at a time. The intent names the VPN package's launch service explicitly.
     */
    @Synchronized
    @VisibleForTesting
    protected open fun getVpnService(): VpnServiceInterface {
        val intent = Intent(BIND_VPN_ACTION)
        val componentName = ComponentName("net.quaritor.vpn", VPN_LAUNCH_SERVICE_PATH)
        intent.component = componentName
        return getService(intent)
    }

    @Subscriptions(value = [Subscription("net.quaritor.mobicontrol.agentWipe")])
    @Suppress("TooGenericExceptionCaught")
    open fun onAgentWipe() {
        // The VPN service is told to wipe first, and then this side stops listening and drops the
        // flag (also when the VPN app cannot be reached, e.g. it is not installed).
        try {
            getVpnService().wipe()
        } catch (e: Exception) {
            logger.error("Error wiping the VPN app", e)
        }
        disableAlwaysOn()
    }

    @Subscriptions(value = [Subscription("net.quaritor.mobicontrol.lifecycle.post_startup")])
    fun onPostStartup() {
        // The listener is restored only when the app is installed and the stored value is true. A
        // missing or non-boolean value gives null, which is treated as off. If the app is absent,
        // the stale flag is dropped instead.
        if (isVpnAppInstalled()) {
            val isEnabled = settingsStorage[listenNetworkChangesKey].asBoolean().orNull()
            if (isEnabled == true) {
                registerNetworkListener()
            }
        } else {
            settingsStorage.remove(listenNetworkChangesKey)
        }
    }

    @VisibleForTesting
    protected fun enableAlwaysOn() {
        // The flag is stored before registering, so onPostStartup can restore listening after a
        // restart.
        settingsStorage[listenNetworkChangesKey] = StorageValue.of(true)
        registerNetworkListener()
    }

    @VisibleForTesting
    protected fun disableAlwaysOn() {
        settingsStorage.remove(listenNetworkChangesKey)
        // The flag is removed even when no listener was registered; unregistering happens only for
        // a callback that is actually registered.
        if (networkListenerRegistered.compareAndSet(true, false)) {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        }
    }

    companion object {
        private const val BIND_VPN_ACTION = "net.quaritor.vpn.action.BIND"
        private const val VPN_LAUNCH_SERVICE_PATH = "net.quaritor.vpn.LaunchService"
        private const val VPN_SECTION = "SotiVpn"
        private const val LISTEN_NETWORK_CHANGES = "ListenNetworkChanges"

        private val logger: Logger = LoggerFactory.getLogger(AlwaysOnVpnService::class.java)

        /**
         * The key is section SotiVpn with key ListenNetworkChanges and is shared by the enable,
         * disable and post-startup paths.
         */
        @VisibleForTesting
        val listenNetworkChangesKey: SettingsKey = SettingsKey.forSectionAndKey(VPN_SECTION, LISTEN_NETWORK_CHANGES)
    }

}
