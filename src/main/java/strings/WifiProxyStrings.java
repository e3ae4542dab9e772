package strings;

import net.quaritor.mobicontrol.core.R;

/**
 * The messages the Wi-Fi proxy update sends to the server, by the names its callers use.
 */
public final class WifiProxyStrings {
    public static final int pacProxyApplied = R.string.wifi_proxy_pac_applied;
    public static final int manualProxyApplied = R.string.wifi_proxy_manual_applied;
    public static final int proxyUpdateFailed = R.string.wifi_proxy_update_failed;

    private WifiProxyStrings() {
    }
}
