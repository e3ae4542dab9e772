/*
 * Reports the device manufacturer under "OEM" and is included in partial snapshots. add goes
 * through getValue, which wraps a manufacturer that may be null in an Optional, so the entry is
 * written only when a manufacturer is present.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util2.BuildInformation;
import app.util2.KeyValueStore;

public class OemItem extends SnapshotItem implements NamedValueProvider<String> {
    private static final Logger LOG = LoggerFactory.getLogger(OemItem.class);

    private final BuildInformation deviceInfo;

    /**
     * Constructor.
     *
     * @param deviceInfo injected
     */
    @Inject
    OemItem(final BuildInformation deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void add(final KeyValueStore items) {
        final String name = getName();
        final Optional<String> manufacturer = getValue();
        // With no manufacturer, the store gets no "OEM" key at all rather than an empty one.
        if (manufacturer.isPresent()) {
            items.putString(getName(), manufacturer.get());
        }
        LOG.debug("- Build.MANUFACTURER {}", name);
    }

    @Override
    public String getName() {
        return "OEM";
    }

    @Override
    public Optional<String> getValue() {
        return Optional.fromNullable(deviceInfo.getManufacturer());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
