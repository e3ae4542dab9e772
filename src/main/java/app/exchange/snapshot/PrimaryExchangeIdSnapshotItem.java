/*
 * Exchange id snapshot item whose value is the version string reported by CopeService, so the
 * ExchangeIds entry carries that string.
 */
package app.exchange.snapshot;

import com.google.inject.Inject;

import afw.cope.CopeService;

public class PrimaryExchangeIdSnapshotItem extends ExchangeIdsSnapshotItem {
    private final CopeService idSource;

    @Inject
    public PrimaryExchangeIdSnapshotItem(CopeService idSource) {
        this.idSource = idSource;
    }

    @Override
    String collectIds() {
        return idSource.getVersion();
    }
}
