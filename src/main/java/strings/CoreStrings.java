package strings;

import net.quaritor.mobicontrol.core.R;

/**
 * String resources of the agent's core that its features name directly, by the names their
 * callers use.
 */
public final class CoreStrings {
    public static final int WIFI_AP_CONFIGURED = R.string.wifi_ap_configured;
    public static final int WIFI_AP_CONFIGURED_WITH_SSID = R.string.wifi_ap_configured_with_ssid;

    private CoreStrings() {
    }
}
