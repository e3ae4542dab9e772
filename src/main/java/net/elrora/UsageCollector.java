/*
 * Base class for usage data keyed by uid. Values are TrafficStats2, stored in a HashMap created
 * with the given initial capacity. Subclasses fill the map and define report. Lookups return a
 * shared empty usage for unknown uids, and totals skip uid -1.
 */
package net.elrora;

import app.datausage.DataUsageConstants;

import java.util.HashMap;
import java.util.Map;

public abstract class UsageCollector
{
    protected final Map<Integer, TrafficStats2> stats;

    public TrafficStats2 getStatsForUid(final int i) {
        final TrafficStats2 trafficStats2 = stats.get(i);
        if (trafficStats2 == null) {
            // Returning the shared empty usage instead of null lets callers use the result in plus
            // or minus directly.
            return DataUsageConstants.EMPTY_USAGE;
        }
        return trafficStats2;
    }

    public abstract void report();

    public Map<Integer, TrafficStats2> getStatsMap() {
        // Returns the live map, so changes made by callers show up in getTotal and report.
        return stats;
    }

    // Sums all entries except the one keyed by uid -1.
    public TrafficStats2 getTotal() {
        long bytes = 0;
        long bytes2 = 0;
        for (final Map.Entry<Integer, TrafficStats2> entry : this.getStatsMap().entrySet()) {
            // Example: entries 1=(10,5), -1=(100,100) and 2=(3,1) give a total of (13,6).
            if (entry.getKey() != -1) {
                final TrafficStats2 trafficStats2 = entry.getValue();
                bytes += trafficStats2.getRxBytes();
                bytes2 += trafficStats2.getTxBytes();
            }
        }
        return new TrafficStats2(bytes, bytes2);
    }
    protected UsageCollector(final int capacity) {
        this.stats = new HashMap<Integer, TrafficStats2>(capacity);
    }
}
