/*
 * Turns the connection type from ConnectivityState into a NetworkType. The numbers matched equal
 * the toDsValue of ETHERNET, WIFI and UNKNOWN.
 */
package data.usage;

import com.google.inject.Inject;

import app.agent2.TelephonyInfo;
import app.netinfo.ConnectivityState;

public class NetworkTypeResolver {
    private final ConnectivityState connectionStats;
    private final TelephonyInfo roamingDetector;

    @Inject
    public NetworkTypeResolver(ConnectivityState connectionStats,
                               TelephonyInfo roamingDetector) {
        this.connectionStats = connectionStats;
        this.roamingDetector = roamingDetector;
    }

    public NetworkType getNetworkType() {
        int connectionType = connectionStats.getConnectionType();
        switch (connectionType) {
            case 16:
                return NetworkType.ETHERNET;
            case 32:
                return NetworkType.WIFI;
            case 0:
                return NetworkType.UNKNOWN;
            default:
                // Any other connection type is treated as cellular. hasCellularData returning true
                // selects CELLULAR_ROAMING, and false selects CELLULAR_LOCAL.
                if (roamingDetector.hasCellularData()) {
                    return NetworkType.CELLULAR_ROAMING;
                }
                return NetworkType.CELLULAR_LOCAL;
        }
    }
}
