/*
 * Base for snapshot items that report Exchange ids. Subclasses supply one string through
 * collectIds, and this class writes it under ExchangeIds and also serves it as a
 * NamedValueProvider value.
 */
package app.exchange.snapshot;

import com.google.common.base.Optional;

import app.util2.KeyValueStore;
import app.util2.StringUtils;

import device.snapshot.NamedValueProvider;
import device.snapshot.SnapshotItem;

public abstract class ExchangeIdsSnapshotItem extends SnapshotItem implements NamedValueProvider<String> {
    private static final String EXCHANGE_IDS_NAME = "ExchangeIds";

    @Override
    public void add(KeyValueStore snapshot) {
        String ids = collectIds();
        if (StringUtils.isNotEmpty(ids)) {
            snapshot.putString(EXCHANGE_IDS_NAME, ids);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

    @Override
    public String getName() {
        return EXCHANGE_IDS_NAME;
    }

    /**
     * add and getValue each call this afresh, and both treat an empty string as no value.
     */
    abstract String collectIds();

    @Override
    public Optional<String> getValue() {
        String ids = collectIds();
        return StringUtils.isNotEmpty(ids) ? Optional.of(ids) : Optional.absent();
    }
}
