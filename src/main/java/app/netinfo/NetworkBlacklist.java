package app.netinfo;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import javax.inject.Inject;

import net.quaritor.mobicontrol.wifi.WiFiUtils;

/**
 * Whether the agent may reach its server over the network the device is on: a network whose name
 * (the Wi-Fi SSID, with or without its quotes) is on the agent's network block list is not used, and the connection waits for
 * another network or a forced connect. The list is the "Comm" setting "NetworkBlacklist", network
 * names separated by commas; an unset list blocks nothing.
 */
public class NetworkBlacklist {

    static final SettingsKey BLACKLIST_KEY = SettingsKey.of("Comm", "NetworkBlacklist");

    private final SettingsStorage settings;
    private final ConnectivityState connectivityState;

    @Inject
    public NetworkBlacklist(SettingsStorage settings, ConnectivityState connectivityState) {
        this.settings = settings;
        this.connectivityState = connectivityState;
    }

    public boolean isNetworkAllowed() {
        final String networkName = connectivityState.getNetworkName();
        if (networkName == null || networkName.isEmpty()) {
            return true;
        }
        final String blacklist = settings.getValue(BLACKLIST_KEY).asString().or("");
        for (String entry : blacklist.split(",")) {
            if (WiFiUtils.equalsIgnoreQuotes(entry.trim(), networkName)) {
                return false;
            }
        }
        return true;
    }
}
