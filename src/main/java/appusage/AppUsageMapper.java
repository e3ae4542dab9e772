/*
 * Turns per-app traffic statistics keyed by numeric app id into a map keyed by display label. Apps
 * with no traffic are dropped. Each label comes from labelFor, which subclasses override to group
 * ids. Ids that resolve to the same label have their statistics summed, so the output has one
 * entry per label.
 */
package appusage;

import com.google.inject.Inject;

import data.usage.UidNameResolver;

import net.elrora.TrafficStats2;
import net.elrora.UsageCollector;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppUsageMapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(AppUsageMapper.class);
    protected final UidNameResolver usageSource;

    @Inject
    public AppUsageMapper(UidNameResolver usageSourceProvider) {
        this.usageSource = usageSourceProvider;
    }

    /**
     * Hook called once per id with traffic; by default the label is the resolver's app name for
     * that id.
     */
    protected String labelFor(Integer appId) {
        return usageSource.getAppName(appId);
    }

    public Map<String, TrafficStats2> collectUsage(UsageCollector netStats) {
        Map<String, TrafficStats2> result = new HashMap<>(netStats.getStatsMap().size());

        for (Map.Entry<Integer, TrafficStats2> appUsage : netStats.getStatsMap().entrySet()) {
            Integer appId = appUsage.getKey();
            TrafficStats2 trafficStats = appUsage.getValue();

            // Only positive totals are kept, so ids with zero traffic never create a label entry.
            if (trafficStats.getTotalBytes() > 0) {
                String label = labelFor(appId);
                LOGGER.debug("App {}, id {}: [{}][{}]", label, appId,  trafficStats.getRxBytes(), trafficStats.getTxBytes());

                // When two ids share a label, their stats are combined with plus, e.g. 100 and 50
                // total bytes give 150.
                if (result.containsKey(label)) {
                    trafficStats = trafficStats.plus(result.get(label));
                }
                result.put(label, trafficStats);
            }
        }

        return result;
    }
}
