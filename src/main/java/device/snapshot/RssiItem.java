/*
 * Reports a Wi-Fi signal value under "RSSI" and is included in partial snapshots.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.netinfo.ConnectivityState;

import app.util2.KeyValueStore;

public class RssiItem extends SnapshotItem {
    /**
     * Value written whenever Wi-Fi is disabled, so the key is always present.
     */
    public static final int NO_SIGNAL_VALUE = -200;
    private static final String NAME = "RSSI";

    private final ConnectivityState wifiInfo;

    @Inject
    public RssiItem(ConnectivityState wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    @Override
    public void add(KeyValueStore items) {
        // Read before the Wi-Fi check, but written only when Wi-Fi is enabled.
        final long signalStrength = wifiInfo.getRadioType();
        if (wifiInfo.isWifiEnabled()) {
            items.putObject(NAME, signalStrength);
        } else {
            // Wi-Fi is turned off, report the no-signal value.
            items.putObject(NAME, NO_SIGNAL_VALUE);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
