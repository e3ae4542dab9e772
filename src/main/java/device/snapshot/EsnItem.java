/*
 * Supplies the subscriber id from the cellular id provider under the name ESN, both as a
 * full-snapshot entry and as a named value.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.agent2.CellularIdProvider;
import app.util2.KeyValueStore;

public class EsnItem extends SnapshotItem implements NamedValueProvider<String> {
    private final CellularIdProvider esnProvider;

    @Inject
    public EsnItem(CellularIdProvider esnProvider) {
        this.esnProvider = esnProvider;
    }

    @Override
    public void add(KeyValueStore items) {
        // No usability check is applied here. Whatever getSubscriberIdOrUnavailable returns is
        // stored, so the ESN key is written on every call.
        items.putString(getName(), esnProvider.getSubscriberIdOrUnavailable());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }

    @Override
    public String getName() {
        return "ESN";
    }

    @Override
    public Optional<String> getValue() {
        return Optional.of(esnProvider.getSubscriberIdOrUnavailable());
    }
}
