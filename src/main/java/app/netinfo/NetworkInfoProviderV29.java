/*
 * Keeps the V27 snapshot factory and replaces the capability lookup with one direct
 * ConnectivityManager query per network.
 */
package app.netinfo;

import android.content.Context;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.List;

import javax.inject.Inject;
import kotlin.collections.CollectionsKt;

public class NetworkInfoProviderV29 extends NetworkInfoProviderV27 {

    @Inject
    public NetworkInfoProviderV29(
            Context context,
            LinkPropertiesManager linkPropertiesManager
    ) {
        super(context, linkPropertiesManager);
    }

    @Override
    public List<NetworkCapabilities> getCapabilities(
            Network network
    ) {
        // listOfNotNull turns a null result, such as one for an unknown network, into an empty
        // list rather than a list holding null.
        return CollectionsKt.listOfNotNull(getConnectivityManager().getNetworkCapabilities(network));
    }
}
