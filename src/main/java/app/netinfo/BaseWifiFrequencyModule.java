package app.netinfo;

/**
 * Names the network classes that NetworkTypeDetector gives, for its log lines.
 */
public final class BaseWifiFrequencyModule {

    private BaseWifiFrequencyModule() {
    }

    public static String getTypeName(int networkClass) {
        switch (networkClass) {
            case ConnectivityState.TYPE_CELLULAR_2G:
                return "2G";
            case ConnectivityState.TYPE_CELLULAR_3G:
                return "3G";
            case ConnectivityState.TYPE_CELLULAR_4G:
                return "4G";
            case ConnectivityState.TYPE_CELLULAR_5G:
                return "5G";
            case ConnectivityState.TYPE_CELLULAR:
                return "cellular";
            default:
                return "unknown";
        }
    }
}
