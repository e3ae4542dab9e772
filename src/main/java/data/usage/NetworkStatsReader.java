/*
 * Supplies the per-uid reading hooks of UsageSnapshotter from Android's NetworkStatsManager.
 * startCollection queries a summary for one network type and subscriber over all time and saves
 * both arguments. hasNextUid and moveNext then step through the result's buckets, while currentUid
 * and readUsage read the bucket last filled. readTotalUsage asks for a device-wide summary, and
 * endCollection closes the query. Every hook except endCollection dereferences fields that
 * startCollection sets, so it must run first; recordUsage does nothing.
 */
package data.usage;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStats.Bucket;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.os.RemoteException;

import com.google.inject.Inject;

import net.elrora.TrafficStats2;

public class NetworkStatsReader extends UsageSnapshotter {
    private final Context context;

    private NetworkStats networkStats;
    private NetworkStatsManager networkStatsManager;
    /**
     * A single Bucket is reused; getNextBucket overwrites it in place, so its uid and byte counts
     * must be read before the next moveNext.
     */
    private Bucket currentBucket;

    private String subscriberId;

    private int networkTypeInt;

    @Inject
    public NetworkStatsReader(Context context) {
        this.context = context;
    }

    private static void closeStats(NetworkStats stats) {
        // The null check lets endCollection run even when startCollection never produced a query
        // result.
        if (stats != null) {
            stats.close();
        }
    }

    @Override
    protected void endCollection() {
        closeStats(networkStats);
    }

    @Override
    protected int currentUid() {
        return currentBucket.getUid();
    }

    @Override
    protected TrafficStats2 readUsage() {
        return new TrafficStats2(currentBucket.getRxBytes(), currentBucket.getTxBytes());
    }

    @Override
    protected TrafficStats2 readTotalUsage() throws RemoteException {
        // Uses the network type and subscriber saved by startCollection, and the Long.MIN_VALUE to
        // Long.MAX_VALUE range covers every recorded interval.
        Bucket summaryBucket = networkStatsManager.querySummaryForDevice(networkTypeInt, subscriberId, Long.MIN_VALUE, Long.MAX_VALUE);
        return new TrafficStats2(summaryBucket.getRxBytes(), summaryBucket.getTxBytes());
    }

    @Override
    protected void recordUsage(TrafficStats2 statsFromSystem) {
    }

    @Override
    protected void moveNext() {
        networkStats.getNextBucket(currentBucket);
    }

    @Override
    protected void startCollection(String subscriberId, int networkTypeInt) throws RemoteException {
        networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
        networkStats = networkStatsManager.querySummary(networkTypeInt, subscriberId, Long.MIN_VALUE, Long.MAX_VALUE);
        // A fresh Bucket holds no data until moveNext fills it through getNextBucket.
        currentBucket = new NetworkStats.Bucket();
        this.subscriberId = subscriberId;
        this.networkTypeInt = networkTypeInt;
    }

    @Override
    protected boolean hasNextUid() {
        return networkStats.hasNextBucket();
    }
}
