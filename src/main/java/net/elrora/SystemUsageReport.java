/*
 * Sends the inherited per-uid stats to its collector under its own tag, with the provider's
 * current capacity. UidUsageReport sends an empty tag instead.
 */
package net.elrora;

import data.usage.UsageMapCollector;

import app.netinfo.NetworkCapacityProvider;

public class SystemUsageReport extends UidUsageReport
{
    private final UsageMapCollector sender2;

    private final String tag;

    private final NetworkCapacityProvider provider;

    @Override
    public void report() {
        this.sender2.collect(this.stats, this.tag, this.provider.getCapacity());
    }

    public SystemUsageReport(final String tag, final UsageMapCollector sender2, final NetworkCapacityProvider provider) {
        // Starts the stats map with an initial capacity of 100.
        super(100, provider);
        this.tag = tag;
        // This collector is set here, so report works without calling setSender.
        this.sender2 = sender2;
        this.provider = provider;
    }
}
