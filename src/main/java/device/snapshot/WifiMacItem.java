/*
 * Reports the Wi-Fi MAC address from the connectivity state, lower-cased, under WifiMac in full
 * snapshots and as a named value.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.agent2.PhoneIdValidator;
import app.netinfo.ConnectivityState;
import app.util2.KeyValueStore;

public class WifiMacItem extends SnapshotItem implements NamedValueProvider<String> {

    private final ConnectivityState networkInfo;

    @Inject
    public WifiMacItem(ConnectivityState networkInfo) {
        this.networkInfo = networkInfo;
    }

    @Override
    public void add(KeyValueStore items) throws SnapshotException {
        // Only a value that passes the usability check is stored; otherwise WifiMac is absent from
        // the snapshot.
        String macAddress = getValue().or("");
        if (PhoneIdValidator.isUsableId(macAddress)) {
            items.putString(getName(), macAddress);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }

    @Override
    public String getName() {
        return "WifiMac";
    }

    @Override
    public Optional<String> getValue() {

        // Lower-casing gives the value one form, whatever case the platform reports its hex digits
        // in.
        String wifiMac = networkInfo.getMacAddress().toLowerCase();

        return Optional.of(wifiMac);
    }
}
