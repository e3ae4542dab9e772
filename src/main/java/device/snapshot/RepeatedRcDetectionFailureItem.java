/*
 * Turns the remote control detection state into a 0 or 1 flag under "RepeatedRcDetectionFailure",
 * for full snapshots only.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.remotecontrol.RcDetectionCounter;

import app.util2.KeyValueStore;

public class RepeatedRcDetectionFailureItem extends SnapshotItem {
    private static final String NAME = "RepeatedRcDetectionFailure";
    private static final int VALUE_OK = 0;
    private static final int VALUE_FAILED = 1;

    private final RcDetectionCounter rcDetectionState;

    @Inject
    RepeatedRcDetectionFailureItem(final RcDetectionCounter rcDetectionState) {
        this.rcDetectionState = rcDetectionState;
    }

    @Override
    public void add(final KeyValueStore items) {
        // Inverted mapping: isRcSafe true writes VALUE_OK (0), and false writes VALUE_FAILED (1).
        items.putInteger(NAME
                , !rcDetectionState.isRcSafe() ? VALUE_FAILED : VALUE_OK);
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
