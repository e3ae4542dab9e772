/*
 * Snapshot variant that answers hasLowpanTransport through the inherited hasTransport2 check, so
 * the result is true when any captured network uses LOWPAN.
 */
package app.netinfo;

import android.net.NetworkCapabilities;

import java.util.List;

public final class NetworkInfoV27 extends NetworkSnapshot {
    public NetworkInfoV27(
            List<NetworkCapabilities> allConnectedNetworkCapabilities,
            List<? extends IpAddressInfo> networkIpAddressInfos
    ) {
        super(allConnectedNetworkCapabilities, networkIpAddressInfos);
    }

    @Override
    public Boolean hasLowpanTransport() {
        return hasTransport2(NetworkCapabilities.TRANSPORT_LOWPAN);
    }
}
