/*
 * Overrides prepareRemovedUsage so that it adds a derived record to the snapshot's stats map. The
 * record is the key -1 record minus the snapshot total, and it is added only when that difference
 * has a positive byte count.
 */
package data.usage;

import com.google.inject.Inject;

import java.util.Map;

import app.datausage.TrafficLogCollector;
import app.datausage.UsageBaselineStore;

import net.elrora.TrafficStats2;
import net.elrora.UsageCollector;

public class DerivedTotalAggregator extends TemUsageSerializer {

    @Inject
    public DerivedTotalAggregator(UsageBaselineStore baselineStore,
                                  TrafficLogCollector logCollector) {
        super(baselineStore, logCollector);
    }

    @Override
    protected void prepareRemovedUsage(UsageCollector currentSnapshot) {

        // Usage of the -1 record beyond the snapshot total is stored under key -100
        Map<Integer, TrafficStats2> snapshot = currentSnapshot.getStatsMap();
        TrafficStats2 wlanUsage = snapshot.get(-1);
        // With no -1 record in the snapshot, nothing is added and the map is left unchanged.
        if (wlanUsage != null) {

            TrafficStats2 MobileData = wlanUsage.minus(currentSnapshot.getTotal());

            // A difference of zero or fewer total bytes is dropped. For example, a difference
            // totalling 300 bytes is put under -100, while one totalling 0 leaves the key absent.
            if (MobileData.getTotalBytes() > 0) {
                snapshot.put(-100, MobileData);
            }
        }
    }
}
