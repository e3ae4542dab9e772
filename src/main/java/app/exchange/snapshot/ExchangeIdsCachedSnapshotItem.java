/*
 * Snapshot item that writes the system Exchange id under the ExchangeIds key and asks to be
 * included in partial snapshots.
 */
package app.exchange.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.exchange.SystemExchangeIdProvider;
import app.util2.KeyValueStore;

import device.snapshot.SnapshotItem;

public class ExchangeIdsCachedSnapshotItem extends SnapshotItem {
    private static final String EXCHANGE_IDS_NAME = "ExchangeIds";

    private final SystemExchangeIdProvider exchangeIdCache;

    @Inject
    ExchangeIdsCachedSnapshotItem(SystemExchangeIdProvider exchangeIdCache) {
        this.exchangeIdCache = exchangeIdCache;
    }

    @Override
    public void add(KeyValueStore snapshot) {
        // storeDeviceId is called on every add, before the id is read. If the provider then
        // reports no id, the ExchangeIds key is left out of the snapshot instead of being written
        // empty.
        this.exchangeIdCache.storeDeviceId(false);
        Optional<String> id = this.exchangeIdCache.getSystemExchangeId();
        if (id.isPresent()) {
            snapshot.putString(EXCHANGE_IDS_NAME, id.get());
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
}
