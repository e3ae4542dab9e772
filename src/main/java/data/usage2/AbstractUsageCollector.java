/*
 * Tracks network usage per uid as the difference between successive snapshots. A subclass supplies
 * each snapshot. collect diffs the snapshot against the saved baseline, feeds the per-uid deltas
 * into the aggregator and the running diff total, and then saves the snapshot as the new baseline,
 * all inside one database transaction. submitCollection only re-seeds the baseline without
 * counting any usage. getLatestSnapshot and reset act on the accumulated diff total.
 */
package data.usage2;

import app.datausage.UsageBaselineStore;

import app.sqlite.TransactionException;

import data.usage.UsageAggregator;

import app.database.DatabaseHelper;

import net.elrora.TrafficStats2;
import net.elrora.UsageCollector;
import net.elrora.UsageTable;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractUsageCollector {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractUsageCollector.class);

    private final UsageBaselineStore deviceUsageReader;
    private final UsageAggregator usageStorage;
    private final DatabaseHelper scheduler;

    protected AbstractUsageCollector(UsageBaselineStore deviceUsageReader,
                                     UsageAggregator usageStorage,
                                     DatabaseHelper scheduler) {
        this.deviceUsageReader = deviceUsageReader;
        this.usageStorage = usageStorage;
        this.scheduler = scheduler;
    }

    /**
     * Counters can go backwards, for example after they are reset, so a drop counts as no usage.
     * With current 100 and previous 250 the result is 0; with 300 and 250 it is 50.
     */
    private static long clampedDelta(long current, long previous) {
        if (current < previous) {
            return 0L;
        }
        return current - previous;
    }

    private UsageCollector captureSnapshot() {
        UsageCollector snapshot = getSnapshot();
        prepareSnapshot(snapshot);
        return snapshot;
    }

    /**
     * The entry for uid -1 carries the device-wide total. If it is missing or not positive, the
     * snapshot is treated as incomplete.
     */
    private static boolean hasNoTotalUsage(Map<Integer, TrafficStats2> stats) {
        Integer uid = -1;
        return !stats.containsKey(uid)
                || stats.get(uid).getTotalBytes() <= 0;
    }

    /**
     * Used by submitCollection. The usage since the last baseline is deliberately not counted.
     */
    private void storeSnapshot(UsageCollector usageCollector) throws TransactionException {
        // Only updates the baseline
        finishSnapshot(usageCollector);
    }

    private void persistDelta(UsageCollector usageCollector,
                              Map<Integer, TrafficStats2> usageStats) throws TransactionException {
        // Without a baseline, as on the first run or after it is cleared, nothing can be diffed,
        // and the snapshot only becomes the new baseline.
        UsageCollector baseline = deviceUsageReader.getBaseline();
        if (baseline != null) {
            UsageTable diff = computeDelta(baseline, usageCollector);

            Set<Integer> uids = usageStats.keySet();
            // Prune gets the uid set of the current snapshot and runs before merge. Both calls see
            // the same baseline and diff, and the diff is then added to the running total that
            // getLatestSnapshot returns.
            usageStorage.prune(uids, baseline, diff);
            usageStorage.merge(baseline, diff);
            deviceUsageReader.updateDiffTotal(diff);
        }
        finishSnapshot(usageCollector);
    }

    private void finishSnapshot(UsageCollector usageCollector) {
        // Clearing before saving leaves exactly this snapshot as the stored baseline.
        deviceUsageReader.clearBaseline();
        deviceUsageReader.saveBaseline(usageCollector);
    }

    /**
     * Only uids in the latest snapshot are diffed, so uids found only in the baseline drop out.
     * For example, rx 500 against 300 gives 200, and tx 40 against 60 gives 0.
     */
    UsageTable computeDelta(UsageCollector baseline, UsageCollector latest) {
        UsageTable diff = new UsageTable(latest.getStatsMap().size());
        for (Map.Entry<Integer, TrafficStats2> entry : latest.getStatsMap().entrySet()) {
            int uid = entry.getKey();
            TrafficStats2 newStats = latest.getStatsForUid(uid);
            TrafficStats2 oldStats = baseline.getStatsForUid(uid);
            diff.addStats(uid,
                    clampedDelta(newStats.getRxBytes(), oldStats.getRxBytes()),
                    clampedDelta(newStats.getTxBytes(), oldStats.getTxBytes()));
        }
        return diff;
    }

    /**
     * Hook run on each fresh snapshot before it is used. By default it calls report(), and
     * subclasses may override it.
     */
    protected void prepareSnapshot(UsageCollector usageCollector) {
        usageCollector.report();
    }

    protected abstract UsageCollector getSnapshot();

    /**
     * Returns the accumulated diff total, not a raw counter snapshot.
     */
    public UsageCollector getLatestSnapshot() {
        return deviceUsageReader.getDiffTotal();
    }

    public void submitCollection() {
        UsageCollector usageCollector = captureSnapshot();
        // The transaction keeps the baseline clear and save together, so no partial baseline is
        // left.
        scheduler.getDatabase().runTransaction(() -> storeSnapshot(usageCollector));
    }

    public void reset() {
        // Only the diff total is cleared. The baseline is kept, so the next collect still diffs
        // against the last snapshot.
        deviceUsageReader.clearDiffTotal();
    }

    /**
     * Synchronized so that two collects cannot diff against the same baseline and count the same
     * usage twice.
     */
    public synchronized void collect() {
        UsageCollector usageCollector = captureSnapshot();

        Map<Integer, TrafficStats2> usageStats = usageCollector.getStatsMap();
        if (hasNoTotalUsage(usageStats)) {
            LOG.debug("current snapshot does not contain total device usage. returning without storing as this will corrupt data.");
            // Returning before the transaction leaves the baseline untouched, so the next good
            // snapshot diffs against the last good one.
            return;
        }
        scheduler.getDatabase().runTransaction(() -> persistDelta(usageCollector, usageStats));
    }
}
