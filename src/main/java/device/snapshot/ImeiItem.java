/*
 * Writes the value returned by getNetworkOperatorOrUnavailable under the key "IMEI" and returns
 * the same value wrapped in an Optional. add and getValue each ask the provider afresh, and the
 * item is left out of partial snapshots.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.agent2.CellularIdProvider;

import app.util2.KeyValueStore;

public class ImeiItem extends SnapshotItem implements NamedValueProvider<String> {

    private final CellularIdProvider cellularId;

    @Inject
    public ImeiItem(CellularIdProvider cellularId) {
        this.cellularId = cellularId;
    }

    @Override
    public void add(KeyValueStore items) {
        items.putString(getName(), cellularId.getNetworkOperatorOrUnavailable());
    }

    @Override
    public String getName() {
        return "IMEI";
    }

    @Override
    public Optional<String> getValue() {
        return Optional.of(cellularId.getNetworkOperatorOrUnavailable());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
