/*
 * Writes the SIM serial number from the telephony source into a snapshot under the Carrier key;
 * partial snapshots exclude it.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.agent2.TelephonyInfo;
import app.util2.KeyValueStore;
import app.util2.StringUtils;

public class CarrierItem extends SnapshotItem {
    private static final String CARRIER_KEY = "Carrier";

    private final TelephonyInfo telephony;

    @Inject
    public CarrierItem(TelephonyInfo telephony) {
        this.telephony = telephony;
    }

    @Override
    public void add(final KeyValueStore items) {
        String carrier = telephony.getSimSerialNumber();
        // A blank value is stored as an empty string rather than skipped, so the Carrier key is
        // always present after add.
        if (StringUtils.isBlank(carrier)) {
            items.putString(CARRIER_KEY, "");
        } else {
            items.putString(CARRIER_KEY, carrier);
        }
    }

    @Override
    public String getName() {
        return CARRIER_KEY;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
