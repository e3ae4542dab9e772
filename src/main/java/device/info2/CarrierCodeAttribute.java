/*
 * Snapshot item that writes the Knox device inventory sales code under the "CarrierCode" key. It
 * is left out of partial snapshots.
 */
package device.info2;

import app.util2.KeyValueStore;
import app.util2.StringUtils;

import com.google.inject.Inject;

import com.samsung.android.knox.deviceinfo.DeviceInventory;

import device.snapshot.SnapshotException;
import device.snapshot.SnapshotItem;

public class CarrierCodeAttribute extends SnapshotItem {
    private static final String CARRIER_CODE_KEY = "CarrierCode";

    private final DeviceInventory deviceInventory;

    @Inject
    public CarrierCodeAttribute(DeviceInventory deviceInventory) {
        this.deviceInventory = deviceInventory;
    }

    @Override
    public void add(KeyValueStore kvs) throws SnapshotException {
        String ccode = deviceInventory.getSalesCode();

        // A missing sales code is stored as an empty string rather than passed through, so the key
        // is always written.
        if (StringUtils.isEmpty(ccode)) {
            ccode = "";
        }

        kvs.putString(CARRIER_CODE_KEY, ccode);
    }

    @Override
    public String getName() {
        return CARRIER_CODE_KEY;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
