/*
 * Exchange id snapshot item whose value is whatever ExchangeEmailPolicy.getOrCreateExchangeId
 * returns. SamsungExchangeIdSnapshotItem builds on it.
 */
package app.exchange.snapshot;

import com.google.inject.Inject;

import app.exchange.ExchangeEmailPolicy;

public class SecondaryExchangeIdSnapshotItem extends ExchangeIdsSnapshotItem {
    private final ExchangeEmailPolicy idSource;

    @Inject
    public SecondaryExchangeIdSnapshotItem(ExchangeEmailPolicy idSource) {
        this.idSource = idSource;
    }

    @Override
    String collectIds() {
        return idSource.getOrCreateExchangeId();
    }
}
