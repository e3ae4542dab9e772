/*
 * Turns each network the connectivity service currently tracks into the text form of its link
 * properties, skipping any network whose properties come back null.
 */
package app.netinfo

import android.content.Context
import android.net.ConnectivityManager
import app.messagebus.Subscriber
import com.google.inject.Inject

@Subscriber
class AllNetworksLinkProperties @Inject constructor(
    context: Context
) : NetworkStateReceiverBase() {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun getConnectionStates(): Iterable<String> {
            return connectivityManager.allNetworks
                .mapNotNull { connectivityManager.getLinkProperties(it) }
                .map { it.toString() }
        }
}
