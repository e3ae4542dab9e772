/*
 * Base for network-info sources that builds factories producing NetworkInfoImpl objects,
 * optionally tagged with the active network's metered state; subclasses reach the
 * ConnectivityManager through getConnectivityManager.
 */
package app.netinfo

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

abstract class MeteredNetworkInfoBase(context: Context) : NetworkInfoSource {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private fun buildNetworkInfo(
        metered: Boolean?,
        networks: List<NetworkCapabilities>,
        networkIpAddresses: List<IpAddressInfo>
    ) = NetworkInfoImpl(networks, metered, networkIpAddresses)

    protected open fun createFactory(checkMetered: Boolean): NetworkInfoFactory {
        // Metered state is read once, when the factory is made, so every object that factory
        // builds shares this snapshot; null means it was not checked.
        val metered = if (checkMetered) {
            connectivityManager.isActiveNetworkMetered
        } else {
            null
        }
        return NetworkInfoFactory { networks, networkIpAddresses ->
            buildNetworkInfo(metered, networks, networkIpAddresses)
        }
    }

    protected fun getConnectivityManager() = connectivityManager
}
