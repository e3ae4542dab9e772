/*
 * Writes the current signal strength as the integer entry AsuLevel, queried fresh from the
 * injected signal source on every add call; partial snapshots skip it.
 */
package device.snapshot;

import app.agent2.SignalStrengthInfo2;
import app.util2.KeyValueStore;
import com.google.inject.Inject;

public class AsuLevelItem extends SnapshotItem {
    private static final String NAME = "AsuLevel";

    /**
     * Nothing is cached here, so each snapshot sees the value at the moment add runs.
     */
    private final SignalStrengthInfo2 asuInfo;

    @Inject
    AsuLevelItem(final SignalStrengthInfo2 asuInfo) {
        this.asuInfo = asuInfo;
    }

    @Override
    public void add(final KeyValueStore items) {
        items.putInteger(NAME, asuInfo.getSignalStrength());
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
