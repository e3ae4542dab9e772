/*
 * Writes an integer flag under "InRoaming" into full snapshots only, taken from the TelephonyInfo
 * hasCellularData check.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.agent2.TelephonyInfo;
import app.util2.KeyValueStore;

public class InRoamingAttribute extends SnapshotItem {

    private static final String NAME = "InRoaming";

    private final TelephonyInfo roamingInfo;

    @Inject
    public InRoamingAttribute(final TelephonyInfo roamingInfo) {
        this.roamingInfo = roamingInfo;
    }

    @Override
    public void add(final KeyValueStore snapshot) {
        // The boolean is stored as an integer: true becomes 1 and false becomes 0.
        snapshot.putInteger(NAME, (roamingInfo.hasCellularData()) ? 1 : 0);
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
