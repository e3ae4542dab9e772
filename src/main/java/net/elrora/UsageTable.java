/*
 * A usage collector filled directly through addStats and emptied by clear2. Its report does
 * nothing. toString prints one "uid = ..., value = ..." line per entry, in HashMap iteration
 * order.
 */
package net.elrora;

import java.util.Map;

public class UsageTable extends UsageCollector
{
    @Override
    public void report() {
    }
    public void clear2() {
        this.getStatsMap().clear();
    }
    public void addStats(final int uid, final long rxBytes, final long txBytes) {
        // Replaces any earlier entry for the same uid, and negative counts are stored as zero.
        this.getStatsMap().put(uid, new TrafficStats2(rxBytes, txBytes));
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder();
        for (final Map.Entry entry : this.stats.entrySet()) {
            sb.append(String.format("uid = %s, value = %s", entry.getKey(), entry.getValue()));
            // Uses the system line separator, falling back to "\n" when the property is unset.
            sb.append(System.getProperty("line.separator", "\n"));
        }
        return sb.toString();
    }
    public UsageTable(final int n) {
        super(n);
    }
}
