/*
 * Reports the terms-and-conditions state as the integer TCFlag and, when one is stored, the
 * decision time as the TCDecisionTime string. Both are read from TcStorage on every add, and the
 * item takes part in partial snapshots.
 */
package device.snapshot;

import app.util2.KeyValueStore;
import app.util2.Preconditions2;
import java.util.Collections;
import java.util.Set;
import javax.inject.Inject;
import terms.conditions.TcStorage;

public class TcFlagItem extends SnapshotItem {
    private static final String NAME = "TCFlag";

    public static final String DECISION_TIME_NAME = "TCDecisionTime";

    private final TcStorage tcStorage;

    @Inject
    public TcFlagItem(final TcStorage tcStorage) {
        // A null storage is rejected when the item is built rather than failing later inside add.
        Preconditions2.checkNotNullWithMessage(tcStorage, "storage parameter can't be null.");
        this.tcStorage = tcStorage;
    }

    @Override
    public void add(final KeyValueStore items) throws SnapshotException {
        items.putInteger(NAME, tcStorage.getTcState().getValue());

        String decisionDateTime = tcStorage.getDecisionDatetime();
        // With no recorded decision only TCFlag is written.
        if (decisionDateTime != null) {
            items.putString(DECISION_TIME_NAME, decisionDateTime);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

    @Override
    public Set<String> getKeys() {
        // Only the decision time key is listed here, not TCFlag.
        return Collections.singleton(DECISION_TIME_NAME);
    }
}
