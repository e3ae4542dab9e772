/*
 * Implements UsageAggregator for a counter table: prune does nothing. merge reconciles the
 * counter's mobile record against the snapshot, dropping it when the snapshot has none and
 * otherwise adding it into the WLAN record.
 */
package data.usage;

import java.util.Map;
import java.util.Set;

import net.elrora.TrafficStats2;
import net.elrora.UsageCollector;
import net.elrora.UsageTable;

public class MapRecordMerger implements UsageAggregator {
    @Override
    public void prune(Set<Integer> uids, UsageCollector snapshot, UsageTable counter) {
    }

    @Override
    public void merge(UsageCollector snapshot, UsageTable counter) {
        // Key -5 holds the mobile record, key -1 the WLAN record.
        Map<Integer, TrafficStats2> usageStatsMap = counter.getStatsMap();
        if (usageStatsMap.get(-5) != null) {
            long mobileTotal = usageStatsMap.get(-5).getTotalBytes();
            // Only a mobile record with a positive byte total is acted on; one at zero or below
            // falls through both branches untouched.
            if ((mobileTotal > 0) && !snapshot.getStatsMap().containsKey(-5)) {
                usageStatsMap.remove(-5);
            } else if ((mobileTotal > 0) && snapshot.getStatsMap().containsKey(-5)) {
                // Fold the mobile record into the WLAN record
                TrafficStats2 wlanStat = usageStatsMap.get(-1);
                // When no -1 record exists, the mobile record itself becomes the -1 entry. In both
                // cases the -5 entry stays in the counter next to it.
                usageStatsMap.put(-1, wlanStat == null ? usageStatsMap.get(-5) : wlanStat.plus(usageStatsMap.get(-5)));
            }
        }
    }
}
