/*
 * Snapshot item that records the preferred APN under the SelectedAPN key, and is included in
 * partial snapshots.
 */
package apn;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.agent2.TelephonyInfo;
import app.util2.KeyValueStore;
import device.snapshot.SnapshotException;
import device.snapshot.SnapshotItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectedApnSnapshotItem extends SnapshotItem {

    private static final Logger LOG = LoggerFactory.getLogger(SelectedApnSnapshotItem.class);
    private static final String NONE_VALUE = "None";
    private static final String SELECTED_APN_KEY = "SelectedAPN";
    private static final String UNAVAILABLE_VALUE = "Unavailable";
    private final ApnManager apnManager;
    private final TelephonyInfo availability;

    @Inject
    SelectedApnSnapshotItem(ApnManager apnManager, TelephonyInfo availability) {
        this.apnManager = apnManager;
        this.availability = availability;
    }

    @Override // device.snapshot.SnapshotItem
    public String getName() {
        return SELECTED_APN_KEY;
    }

    @Override // device.snapshot.SnapshotItem
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

    /**
     * Stores one of three outcomes. It stores Unavailable when the manager throws, and None when
     * there is no preferred APN or Wi-Fi is not connected. Otherwise it stores the APN name, so a
     * preferred APN named internet with Wi-Fi off still stores None.
     */
    @Override // device.snapshot.SnapshotItem
    public void add(KeyValueStore keyValueStore) throws SnapshotException {
        Optional<ApnSettings> preferredApn;
        try {
            preferredApn = this.apnManager.getPreferredApn();
        } catch (ApnException e) {
            LOG.debug("Failed to get preferred APN settings", e);
            keyValueStore.putString(SELECTED_APN_KEY, UNAVAILABLE_VALUE);
            return;
        }
        // isWifiConnected is asked only when a preferred APN is present, because the || stops at
        // the first true operand.
        if (!preferredApn.isPresent() || !this.availability.isWifiConnected()) {
            keyValueStore.putString(SELECTED_APN_KEY, NONE_VALUE);
        } else {
            keyValueStore.putString(SELECTED_APN_KEY, preferredApn.get().getApnName());
        }
    }
}
