/*
 * Looks up a network's link properties and returns all of their addresses as a list of
 * InetAddress.
 */
package app.netinfo

import android.net.ConnectivityManager
import android.net.Network
import com.google.inject.Inject
import java.net.InetAddress

class NetworkAddressProvider @Inject constructor(
    private val connectivityManager: ConnectivityManager
) : LinkPropertiesManager {

    override fun getIpAddresses(network: Network): List<InetAddress> {
        return connectivityManager.getLinkProperties(network)?.allAddresses as List<InetAddress>
    }

}
