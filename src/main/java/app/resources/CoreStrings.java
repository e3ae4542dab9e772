package app.resources;

import net.quaritor.mobicontrol.core.R;

/**
 * String resources of the firewall's messages to the server, by the names their callers use.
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

    private CoreStrings() {
    }
}
