/*
 * Builds NetworkInfo2 descriptions of Android networks from ConnectivityManager data. For each
 * network it gathers a capabilities list and the network's IP addresses from
 * LinkPropertiesManager, then passes both to the factory from createFactory, whose flag says
 * whether the network is the active one. For an active VPN whose capabilities carry none of the
 * listed physical transports, the list also gets the capabilities of a connected non-VPN internet
 * network found by scanning all networks.
 */
package app.netinfo;

import android.content.Context;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

public class NetworkInfoProvider extends MeteredNetworkInfoBase {
    private final LinkPropertiesManager linkPropertiesManager;

    @Inject
    public NetworkInfoProvider(Context context, LinkPropertiesManager linkPropertiesManager) {
        super(context);
        this.linkPropertiesManager = linkPropertiesManager;
    }

    /**
     * Scans getAllNetworks in order and returns the first network that passes isValidNetwork and
     * whose legacy NetworkInfo reports connected; null when none does. Because isValidNetwork
     * rejects the VPN transport, the result is never a VPN.
     */
    private final Network findConnectedNetwork() {
        Network[] allNetworks = getConnectivityManager().getAllNetworks();
        for (Network network : allNetworks) {
            NetworkInfo networkInfo = getConnectivityManager().getNetworkInfo(network);
            if (networkInfo != null) {
                if (isValidNetwork(network) && networkInfo.isConnected()) {
                    return network;
                }
            }
        }
        return null;
    }

    /**
     * True when the capabilities include any of the four listed transports; false when the network
     * has no capabilities, as for a network that is no longer known.
     */
    private final boolean hasPreferredTransport(Network network) {
        NetworkCapabilities networkCapabilities = getConnectivityManager().getNetworkCapabilities(network);
        if (networkCapabilities != null) {
            // ethernet, wifi, cellular, bluetooth
            List transportTypes = Arrays.asList(new Integer[]{3, 1, 0, 2});
            if (transportTypes == null || !transportTypes.isEmpty()) {
                Iterator it = transportTypes.iterator();
                while (it.hasNext()) {
                    if (networkCapabilities.hasTransport(((Number) it.next()).intValue())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Valid means: capabilities present, no VPN transport, the INTERNET capability present and at
     * least one preferred transport.
     */
    private final boolean isValidNetwork(Network network) {
        NetworkCapabilities networkCapabilities = getConnectivityManager().getNetworkCapabilities(network);
        return (networkCapabilities == null || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) || !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) || !hasPreferredTransport(network)) ? false : true;
    }

    @Override
    public NetworkInfo2 getCurrentNetworkInfo() {
        // Returns null when there is no active network, so callers must handle the no-connection
        // case.
        Network activeNetwork = getConnectivityManager().getActiveNetwork();
        if (activeNetwork != null) {
            return createFactory(true).create(getCapabilities(activeNetwork), getAddresses(activeNetwork));
        }
        return null;
    }

    @Override
    public List<NetworkInfo2> getAllNetworkInfos() {
        Network activeNetwork = getConnectivityManager().getActiveNetwork();
        Network[] allNetworks = getConnectivityManager().getAllNetworks();
        // One entry per network in getAllNetworks order, empty when there are none; Objects.equals
        // is null-safe, so with no active network every entry is built with the flag false.
        ArrayList networkInfos = new ArrayList(allNetworks.length);
        for (Network network : allNetworks) {
            NetworkInfoFactory factory = createFactory(Objects.equals(network, activeNetwork));
            networkInfos.add(factory.create(getCapabilities(network), getAddresses(network)));
        }
        return networkInfos;
    }

    /**
     * Returns an empty list when the network has no capabilities, and its own capabilities first
     * otherwise. Example: with a VPN active over Wi-Fi whose capabilities list none of the four
     * transports, the result is the VPN's capabilities followed by the Wi-Fi network's; if no
     * connected network qualifies, only the VPN's.
     */
    public List<NetworkCapabilities> getCapabilities(Network network) {
        List capabilities = new ArrayList();
        NetworkCapabilities networkCapabilities = getConnectivityManager().getNetworkCapabilities(network);
        if (networkCapabilities != null) {
            capabilities.add(networkCapabilities);
            // an active VPN without its own physical transport also reports the underlying connected network
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) && Objects.equals(network, getConnectivityManager().getActiveNetwork()) && !hasPreferredTransport(network)) {
                Network connectedNetwork = findConnectedNetwork();
                if (connectedNetwork != null) {
                    NetworkCapabilities underlyingCapabilities = getConnectivityManager().getNetworkCapabilities(connectedNetwork);
                    if (underlyingCapabilities != null) {
                        capabilities.add(underlyingCapabilities);
                    }
                }
            }
        }
        return capabilities;
    }

    public final List<IpAddressInfo> getAddresses(Network network) {
        Iterable ipAddresses = this.linkPropertiesManager.getIpAddresses(network);
        // Sizes the list from the collection when the iterable is one, else starts at 10; the
        // address order is kept.
        ArrayList addresses = new ArrayList(ipAddresses instanceof Collection ? ((Collection) ipAddresses).size() : 10);
        Iterator it = ipAddresses.iterator();
        while (it.hasNext()) {
            addresses.add(new IpAddressInfo((InetAddress) it.next()));
        }
        return addresses;
    }
}
