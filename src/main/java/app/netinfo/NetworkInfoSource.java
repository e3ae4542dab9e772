/*
 * Supplies network info snapshots for the current network and for all networks.
 */
package app.netinfo;

import java.util.List;

public interface NetworkInfoSource {

    NetworkInfo2 getCurrentNetworkInfo();

    List<NetworkInfo2> getAllNetworkInfos();
}
