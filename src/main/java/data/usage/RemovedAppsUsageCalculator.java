/*
 * Corrects the usage entry kept under the reserved uid -4 for apps no longer installed. prune sums
 * the collector's stats for every uid outside the installed set, skipping the -4 key itself. It
 * then replaces the buffer's -4 entry with that entry's diff against the sum. merge does nothing.
 */
package data.usage;

import java.util.Map;
import java.util.Set;

import net.elrora.TrafficStats2;
import net.elrora.UsageCollector;
import net.elrora.UsageTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemovedAppsUsageCalculator implements UsageAggregator {
    private static final Logger LOG = LoggerFactory.getLogger(RemovedAppsUsageCalculator.class);
    /**
     * Reserved key for removed-apps usage; UidNameResolver gives the same value the
     * removed-application label.
     */
    private static final int REMOVED_APPS_UID = -4;

    private static boolean isUidRemoved(Set<Integer> installedUids, Integer uid) {
        return !installedUids.contains(uid);
    }

    private static TrafficStats2 sumRemovedUsage(Set<Integer> installedUids, UsageCollector table) {
        TrafficStats2 sum = new TrafficStats2(0, 0);
        Map<Integer, TrafficStats2> statsMap = table.getStatsMap();
        for (Map.Entry<Integer, TrafficStats2> entry : statsMap.entrySet()) {
            final Integer uid = entry.getKey();
            // Skipping the reserved key keeps the aggregate from being counted into itself.
            if (!isRemovedAppsKey(uid) && isUidRemoved(installedUids, uid)) {
                final TrafficStats2 usage = entry.getValue();
                LOG.debug("Uid = {} removed, had used {} till last collection", uid, usage.getTotalBytes());
                sum = sum.plus(usage);
            }
        }
        return sum;
    }

    private static boolean isRemovedAppsKey(Integer uid) {
        // The int constant forces unboxing, so uids compare by value rather than by Integer
        // identity.
        return uid == REMOVED_APPS_UID;
    }

    @Override
    public void merge(UsageCollector collector, UsageTable usageBuffer) {
    }

    @Override
    public void prune(Set<Integer> uids, UsageCollector collector, UsageTable usageBuffer) {
        Map<Integer, TrafficStats2> tableMap = usageBuffer.getStatsMap();
        final TrafficStats2 recorded = tableMap.get(REMOVED_APPS_UID);
        // Only a recorded entry with a positive total is adjusted; a missing or zero entry leaves
        // the buffer untouched.
        if (recorded != null && recorded.getTotalBytes() > 0) {
            final TrafficStats2 diff = recorded.diff(sumRemovedUsage(uids, collector));
            tableMap.put(REMOVED_APPS_UID, diff);
            LOG.debug("Removed apps diff changed and used {} since last collection", diff.getTotalBytes());
        } else {
            LOG.debug("Removed apps diff did not change. Nothing to calculate.");
        }
    }
}
