/*
 * Builds a NetworkInfo2 from capability and IP info lists; the providers return lambdas
 * implementing it.
 */
package app.netinfo;

import android.net.NetworkCapabilities;

import java.util.List;

public interface NetworkInfoFactory {
    NetworkInfo2 create(
            List<NetworkCapabilities> allConnectedNetworkCapabilities,
            List<? extends IpAddressInfo> networkIpAddressInfos
    );
}
