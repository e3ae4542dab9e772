/*
 * Provides the MAC entry of full snapshots and the matching named value. Both are taken from the
 * connectivity state's getCarrierName result.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.netinfo.ConnectivityState;
import app.util2.KeyValueStore;
import app.util2.StringUtils;

public class MacAddressItem extends SnapshotItem implements NamedValueProvider<String> {

    private final ConnectivityState networkInfo;

    @Inject
    public MacAddressItem(ConnectivityState networkInfo) {
        this.networkInfo = networkInfo;
    }

    @Override
    public void add(KeyValueStore items) {
        String macAddress = networkInfo.getCarrierName();
        // A null or empty value is skipped, so the MAC key appears only when a value is available.
        if (!StringUtils.isNullOrEmpty(macAddress)) items.putString(getName(), macAddress);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }

    @Override
    public String getName() {
        return "MAC";
    }

    @Override
    public Optional<String> getValue() {
        String macAddress = networkInfo.getCarrierName();
        // Applies the same emptiness rule as add: getValue returns absent exactly where add writes
        // nothing.
        if (StringUtils.isNullOrEmpty(macAddress)) return Optional.absent();
        return Optional.of(macAddress);
    }
}
