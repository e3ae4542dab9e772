/*
 * Writes the telephony subscriber id under the SIMCarrierNetwork key, reading it fresh on every
 * add; the item is left out of partial snapshots.
 */
package device.snapshot;

import app.agent2.TelephonyInfo;
import app.util2.KeyValueStore;
import com.google.inject.Inject;

public class SimCarrierNetworkItem extends SnapshotItem {
    private static final String NAME = "SIMCarrierNetwork";

    private final TelephonyInfo telephonyInfo;

    @Inject
    public SimCarrierNetworkItem(final TelephonyInfo telephonyInfo) {
        this.telephonyInfo = telephonyInfo;
    }

    @Override
    public void add(final KeyValueStore items) throws SnapshotException {
        // The value is passed to putString as returned, with no check for null or empty.
        items.putString(NAME, telephonyInfo.getSubscriberId());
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
