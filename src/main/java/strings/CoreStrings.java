package strings;

import net.quaritor.mobicontrol.core.R;

/**
 * String resources of the agent's core that its features name directly, by the names their
 * callers use.
 */
public final class CoreStrings {
    public static final int WIFI_AP_CONFIGURED = R.string.wifi_ap_configured;
    public static final int WIFI_AP_CONFIGURED_WITH_SSID = R.string.wifi_ap_configured_with_ssid;
    /** The notices of the roaming and radio policies when they turn a setting back (features-a). */
    public static final int ROAMING_POLICY_REENFORCED = R.string.roaming_policy_reenforced;
    public static final int MOBILE_DATA_ROAMING_POLICY_REENFORCED = R.string.mobile_data_roaming_policy_reenforced;
    public static final int BLUETOOTH_POLICY_REENFORCED = R.string.bluetooth_policy_reenforced;
    public static final int WIFI_POLICY_REENFORCED = R.string.wifi_policy_reenforced;

    private CoreStrings() {
    }
}
