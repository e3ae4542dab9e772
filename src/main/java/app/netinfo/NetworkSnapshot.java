/*
 * NetworkInfoImpl built from a capabilities list and IP addresses, with null as the middle
 * constructor argument; isActiveNetwork and isRoaming answer from transport checks on the stored
 * capabilities.
 */
package app.netinfo;

import android.net.NetworkCapabilities;

import java.util.Iterator;
import java.util.List;

public class NetworkSnapshot extends NetworkInfoImpl {
    public NetworkSnapshot(List<NetworkCapabilities> allConnectedNetworkCapabilities, List<? extends IpAddressInfo> networkIpAddressInfoList) {
        super(allConnectedNetworkCapabilities, null, networkIpAddressInfoList);
    }

    @Override
    public Boolean isActiveNetwork() {
        List<NetworkCapabilities> capabilities = getCapabilities();
        boolean result = false;
        if (capabilities != null && !capabilities.isEmpty()) {
            Iterator<NetworkCapabilities> it = capabilities.iterator();
            // true as soon as one network lacks transport 11
            do {
                if (!it.hasNext()) {
                    return result;
                }
            } while (it.next().hasTransport(11));
            result = true;
        }
        return result;
    }

    @Override
    public Boolean isRoaming() {
        return hasTransport2(5);
    }
}
