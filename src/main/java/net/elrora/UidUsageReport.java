/*
 * A usage collector whose report sends its per-uid stats, an empty tag and the provider's capacity
 * to a collector. That collector must be set through setSender before report is called.
 */
package net.elrora;

import data.usage.UsageMapCollector;

import app.netinfo.NetworkCapacityProvider;

public class UidUsageReport extends UsageCollector
{
    private final NetworkCapacityProvider tagProvider;

    private UsageMapCollector sender;

    public void report() {
        // Throws NullPointerException if setSender has not been called.
        this.sender.collect(this.stats, "", this.tagProvider.getCapacity());
    }

    public UidUsageReport setSender(final UsageMapCollector sender) {
        this.sender = sender;
        // Returns this so the sender can be set in the same expression that builds the report.
        return this;
    }

    public UidUsageReport(final int n, final NetworkCapacityProvider tagProvider) {
        super(n);
        this.tagProvider = tagProvider;
    }
}
