/*
 * Reports the SIM's ICCID, read from the telephony info, under the key ICCID in both full and
 * partial snapshots. The entry is skipped while airplane mode is on.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.agent2.TelephonyInfo;
import app.util2.KeyValueStore;
import app.util2.StringUtils;

public class IccidItem extends SnapshotItem implements NamedValueProvider<String> {
    private final static String EMPTY_ICCID = "";

    private final TelephonyInfo simInfo;
    private final AirplaneModeChecker simStateChecker;

    @Inject
    public IccidItem(TelephonyInfo simInfo, AirplaneModeChecker simStateChecker) {
        this.simInfo = simInfo;
        this.simStateChecker = simStateChecker;
    }

    @Override
    public void add(KeyValueStore items) {
        // With airplane mode on, the key is left out; otherwise it is written even when no ICCID
        // is known, as an empty string.
        if (!simStateChecker.isAirplaneModeOn()) {
            Optional<String> iccID = getValue();
            items.putString(getName(), iccID.or(EMPTY_ICCID));
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

    @Override
    public String getName() {
        return "ICCID";
    }

    @Override
    public Optional<String> getValue() {
        String iccId = simInfo.getIccId2();
        // A null or empty id becomes the empty string, so getValue returns a present Optional and
        // the fallback in add is not reached.
        return Optional.of(StringUtils.isNullOrEmpty(iccId) ? EMPTY_ICCID : iccId);
    }
}
