package app.netinfo;

/**
 * Names the network classes that NetworkTypeDetector gives, for its log lines.
 */
public final class BaseWifiFrequencyModule {

    private BaseWifiFrequencyModule() {
    }

    public static String getTypeName(int networkClass) {
        switch (networkClass) {
            case 3145731:
                return "2G";
            case 130023424:
                return "3G";
            case ConnectivityState.TYPE_CELLULAR_4G:
                return "4G";
            case ConnectivityState.TYPE_CELLULAR_5G:
                return "5G";
            case 1048576:
                return "cellular";
            default:
                return "unknown";
        }
    }
}
