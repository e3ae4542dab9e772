package app.resources;

import net.quaritor.mobicontrol.core.R;

/**
 * String resources of the firewall's and feature control's messages to the server, by the names their callers use.
 */
public final class CoreStrings {
    /** The firewall's name in its messages. */
    public static final int firewallName = R.string.firewall_name;
    /** The proxy the firewall routes through was set (%1$s: the firewall, %2$s: host, %3$d: port). */
    public static final int firewallProxySet = R.string.firewall_proxy_set;
    /** %1$s: the firewall. */
    public static final int firewallEnabled = R.string.firewall_enabled;
    /** %1$s: the firewall. */
    public static final int firewallDisabled = R.string.firewall_disabled;
    /** Feature control's notice to the server of a feature no policy serves (%1$s: the feature's name). */
    public static final int featureNotSupported = R.string.feature_not_supported;
    /** Feature control's names of the features that its policies serve. */
    public static final int microphone = R.string.feature_microphone;
    public static final int androidMarket = R.string.feature_android_market;
    public static final int bluetooth = R.string.feature_bluetooth;
    public static final int wifi = R.string.feature_wifi;
    public static final int roamingMobilePush = R.string.feature_roaming_mobile_push;
    public static final int otherFeature = R.string.feature_other;

    private CoreStrings() {
    }
}
