/*
 * Reports the device's Bluetooth MAC address, read from the connectivity state, as a snapshot
 * entry named BluetoothMac and as a named value. It is left out of partial snapshots.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.agent2.PhoneIdValidator;
import app.netinfo.ConnectivityState;
import app.util2.KeyValueStore;

public class BluetoothMacItem extends SnapshotItem implements NamedValueProvider<String> {

    private final ConnectivityState networkInfo;

    @Inject
    public BluetoothMacItem(ConnectivityState networkInfo) {
        this.networkInfo = networkInfo;
    }

    @Override
    public void add(KeyValueStore items) throws SnapshotException {
        // Only an address that passes the usability check is stored. Otherwise the BluetoothMac
        // key is absent from the snapshot rather than written empty.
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
        return "BluetoothMac";
    }

    @Override
    public Optional<String> getValue() {
        return Optional.of(networkInfo.getBluetoothMacAddress());
    }
}
