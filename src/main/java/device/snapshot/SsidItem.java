/*
 * Reports the Wi-Fi network name under "SSID" for full snapshots, and always writes the key.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.netinfo.ConnectivityState;

import app.util2.KeyValueStore;
import app.util2.StringUtils;

public class SsidItem extends SnapshotItem {
    private static final String NAME = "SSID";

    private final ConnectivityState wifiInfo;

    @Inject
    public SsidItem(final ConnectivityState wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    @Override
    public void add(final KeyValueStore items) {
        String networkName = "";

        if (wifiInfo.isWifiEnabled()) {
            networkName = wifiInfo.getNetworkName();
        }

        // A disabled Wi-Fi leaves networkName as "", and an empty name from the state object also
        // lands here; both cases write a single space rather than an empty value.
        if (StringUtils.isEmpty(networkName)) {
            items.putObject(NAME, " ");
        } else {
            items.putObject(NAME, networkName);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
