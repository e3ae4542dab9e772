/*
 * Passes the injected item set and version selector to GenericSnapshot, while its own writeTo
 * writes just a count of zero and nothing else; SnapshotModule2 binds it as the SnapshotStream.
 */
package device.snapshot;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.Set;

import app.serial.SerialBuffer;
import app.util2.VersionSelector;

public class DefaultSnapshotItems extends GenericSnapshot {

    @Inject
    public DefaultSnapshotItems(@SnapshotItemSet final Set<SnapshotItem> items,
                                final VersionSelector snapshotOptionsProvider) {
        super(items, snapshotOptionsProvider);
    }

    @Override
    public void writeTo(SerialBuffer buffer) throws IOException {
        buffer.writeCount(0);
    }
}
