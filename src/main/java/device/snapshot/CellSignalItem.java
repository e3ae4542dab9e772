/*
 * Writes the current signal-bar count from the injected signal source into a snapshot as an
 * integer under CellSignal; partial snapshots exclude it.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.agent2.SignalStrengthInfo2;
import app.util2.KeyValueStore;

/**
 * {@link SnapshotItem} to add current cell signal.
 */
public class CellSignalItem extends SnapshotItem {

    private static final String CELL_SIGNAL_KEY = "CellSignal";

    private final SignalStrengthInfo2 signalSource;

    @Inject
    public CellSignalItem(SignalStrengthInfo2 signalSource) {
        this.signalSource = signalSource;
    }

    @Override
    public void add(KeyValueStore items) {
        // Negative bar counts are clamped to zero, e.g. -1 becomes 0 while 3 stays 3.
        items.putInteger(CELL_SIGNAL_KEY, Math.max(signalSource.getSignalBars(), 0));
    }

    @Override
    public String getName() {
        return CELL_SIGNAL_KEY;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
