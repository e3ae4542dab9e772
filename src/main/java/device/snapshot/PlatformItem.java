/*
 * Reports the hardware platform string both as the Platform entry in add and as a named value for
 * SnapshotCollector; getValue wraps it with Optional.of, so a null platform string would throw
 * there, and the item is included in partial snapshots.
 */
package device.snapshot;

import app.agent2.PhoneIdentifiers;
import app.util2.KeyValueStore;
import com.google.common.base.Optional;
import com.google.inject.Inject;

public class PlatformItem extends SnapshotItem implements NamedValueProvider<String> {
    private final PhoneIdentifiers hardwareInfo;

    @Inject
    PlatformItem(final PhoneIdentifiers hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }

    @Override
    public void add(final KeyValueStore items) {
        items.putString(getName(), hardwareInfo.getPlatform());
    }

    @Override
    public String getName() {
        return "Platform";
    }

    @Override
    public Optional<String> getValue() {
        // Optional.of rejects null, and SnapshotCollector catches the resulting exception and
        // skips the item.
        return Optional.of(hardwareInfo.getPlatform());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
