/*
 * Supplies the hardware serial in two ways: as a snapshot entry for full snapshots only, and as an
 * optional named value through NamedValueProvider. Both paths trim surrounding whitespace.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.agent2.PhoneIdentifiers;
import app.util2.KeyValueStore;
import app.util2.StringUtils;

public class HardwareSerialAttribute extends SnapshotItem implements NamedValueProvider<String> {

    private final PhoneIdentifiers serialNumberSource;

    @Inject
    public HardwareSerialAttribute(final PhoneIdentifiers serialNumberSource) {
        this.serialNumberSource = serialNumberSource;
    }

    @Override
    public void add(final KeyValueStore snapshot) {
        final Optional<String> value = getValue();
        if (value.isPresent()) {
            final String serial = value.get();
            // getValue can return an empty string, because only null becomes absent; this check
            // keeps empty or whitespace-only serials out of the snapshot.
            if (StringUtils.isNotNullOrEmpty(serial)) {
                snapshot.putString(getName(), serial.trim());
            }
        }
    }

    @Override
    public String getName() {
        return "HardwareSerial";
    }

    @Override
    public Optional<String> getValue() {
        final String serial = serialNumberSource.getSerialNumber();
        // Null becomes absent; " ABC " becomes "ABC", and an empty string is returned present as
        // it is.
        return Optional.fromNullable(!StringUtils.isNullOrEmpty(serial) ? serial.trim() : serial);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }

}
