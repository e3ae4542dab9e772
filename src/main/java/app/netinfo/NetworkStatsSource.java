/*
 * Answers data-usage queries through NetworkStatsManager and turns each result bucket into a
 * NetworkStatsEntry. Each supported query runs at most twice: first with the subscriber id from
 * TelephonyManager, then, if that attempt throws a caught exception or yields nothing, with a null
 * subscriber id. Caught failures of the first attempt are swallowed, while those of the second are
 * logged and rethrown as NetworkInfoException. The two per-tag queries are not supported and
 * always throw. The two service handles are package-private fields.
 */
package app.netinfo;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class NetworkStatsSource implements NetworkStatsQuery {
    /**
     * Only the starting capacity of each result list, not a cap: toUsageList keeps adding past it.
     */
    private static final int MAX_BUCKETS = 500;
    private static final String UNAVAILABLE_MESSAGE = "This API is not available on this OS version";
    private static final Logger log = LoggerFactory.getLogger(NetworkStatsSource.class);
    final NetworkStatsManager networkStatsManager;
    final TelephonyManager telephonyManager;

    protected NetworkStatsSource(Context context) {
        // The literals are the platform names of the network-stats and telephony services.
        this.networkStatsManager = (NetworkStatsManager) context.getSystemService("netstats");
        this.telephonyManager = (TelephonyManager) context.getSystemService("phone");
    }

    @Override
    public NetworkStatsEntry getUidSummary(int networkType, long startTime, long endTime) throws NetworkInfoException {
        try {
            NetworkStats.Bucket bucketQuerySummaryForUser = networkStatsManager.querySummaryForUser(networkType, telephonyManager.getSubscriberId(), startTime, endTime);
            if (bucketQuerySummaryForUser != null) {
                return toNetworkUsage(bucketQuerySummaryForUser);
            }
        } catch (SecurityException | RemoteException e) {
            // fall back to the query without a subscriber id
        }
        try {
            NetworkStats.Bucket bucket = networkStatsManager.querySummaryForUser(networkType, null, startTime, endTime);
            if (bucket == null) {
                throw new NetworkInfoException("querySummaryForUser returned no bucket");
            }
            return toNetworkUsage(bucket);
        } catch (SecurityException | RemoteException e) {
            log.error("failed to querySummaryForUser", e);
            throw new NetworkInfoException(e);
        }
    }

    @Override
    public List<NetworkStatsEntry> getUidDetails(int networkType, long startTime, long endTime, int uid) throws NetworkInfoException {
        try (NetworkStats networkStatsQueryDetailsForUid = networkStatsManager.queryDetailsForUid(networkType, telephonyManager.getSubscriberId(), startTime, endTime, uid)) {
            if (networkStatsQueryDetailsForUid != null && networkStatsQueryDetailsForUid.hasNextBucket()) {
                return toUsageList(networkStatsQueryDetailsForUid);
            }
        } catch (SecurityException e) {
            // fall back to the query without a subscriber id
        }
        try (NetworkStats networkStatsQueryDetailsForUid = networkStatsManager.queryDetailsForUid(networkType, null, startTime, endTime, uid)) {
            // Unlike the summary methods, the retry returns an empty list rather than failing when
            // it finds nothing.
            return toUsageList(networkStatsQueryDetailsForUid);
        } catch (SecurityException e) {
            log.error("failed to queryDetailsForUid", e);
            throw new NetworkInfoException(e);
        }
    }

    @Override
    public NetworkStatsEntry getTaggedSummary(int networkType, long startTime, long endTime) throws NetworkInfoException {
        try {
            NetworkStats.Bucket bucketQuerySummaryForDevice = this.networkStatsManager.querySummaryForDevice(networkType, telephonyManager.getSubscriberId(), startTime, endTime);
            if (bucketQuerySummaryForDevice != null) {
                return toNetworkUsage(bucketQuerySummaryForDevice);
            }
        } catch (SecurityException | RemoteException e) {
            // fall back to the query without a subscriber id
        }
        try {
            NetworkStats.Bucket bucket = networkStatsManager.querySummaryForDevice(networkType, null, startTime, endTime);
            if (bucket == null) {
                throw new NetworkInfoException("querySummaryForDevice returned no bucket");
            }
            return toNetworkUsage(bucket);
        } catch (SecurityException | RemoteException e) {
            log.error("failed to querySummaryForDevice", e);
            throw new NetworkInfoException(e);
        }
    }

    @Override
    public List<NetworkStatsEntry> getUidTagDetails(int networkType, long startTime, long endTime, int uid, int tag) throws NetworkInfoException {
        throw new NetworkInfoException(UNAVAILABLE_MESSAGE);
    }

    @Override
    public List<NetworkStatsEntry> getDeviceDetails(int networkType, long startTime, long endTime) throws NetworkInfoException {
        try (NetworkStats networkStatsQueryDetails = networkStatsManager.queryDetails(networkType, telephonyManager.getSubscriberId(), startTime, endTime)) {
            if (networkStatsQueryDetails != null && networkStatsQueryDetails.hasNextBucket()) {
                return toUsageList(networkStatsQueryDetails);
            }
        } catch (SecurityException | RemoteException e) {
            // fall back to the query without a subscriber id
        }
        try (NetworkStats networkStatsQueryDetails = networkStatsManager.queryDetails(networkType, null, startTime, endTime)) {
            return toUsageList(networkStatsQueryDetails);
        } catch (SecurityException | RemoteException e) {
            log.error("failed to queryDetails", e);
            throw new NetworkInfoException(e);
        }
    }

    @Override
    public List<NetworkStatsEntry> getDeviceHistory(int networkType, long startTime, long endTime) throws NetworkInfoException {
        try (NetworkStats networkStatsQuerySummary = networkStatsManager.querySummary(networkType, telephonyManager.getSubscriberId(), startTime, endTime)) {
            if (networkStatsQuerySummary != null && networkStatsQuerySummary.hasNextBucket()) {
                return toUsageList(networkStatsQuerySummary);
            }
        } catch (SecurityException | RemoteException e) {
            // fall back to the query without a subscriber id
        }
        try (NetworkStats networkStatsQuerySummary = networkStatsManager.querySummary(networkType, null, startTime, endTime)) {
            return toUsageList(networkStatsQuerySummary);
        } catch (SecurityException | RemoteException e) {
            log.error("failed to querySummary", e);
            throw new NetworkInfoException(e);
        }
    }

    @Override
    public List<NetworkStatsEntry> getUidTagStateDetails(int networkType, long startTime, long endTime, int uid, int tag, int state) throws NetworkInfoException {
        throw new NetworkInfoException(UNAVAILABLE_MESSAGE);
    }

    /**
     * Copies uid, state, both timestamps and the byte and packet counters; the constructor slots
     * with no source in the bucket get -1.
     */
    protected NetworkStatsEntry toNetworkUsage(NetworkStats.Bucket bucket) {
        return new NetworkStatsEntry(
                bucket.getUid(),
                -1,
                bucket.getState(),
                -1,
                -1,
                -1,
                bucket.getStartTimeStamp(),
                bucket.getEndTimeStamp(),
                bucket.getRxBytes(),
                bucket.getRxPackets(),
                bucket.getTxBytes(),
                bucket.getTxPackets());
    }

    /**
     * Returns an empty list for null stats. Otherwise it drains the cursor: each getNextBucket
     * overwrites the one reused Bucket, which works because toNetworkUsage copies its values into
     * a new entry before the next call. Example: stats holding three buckets give three entries,
     * and the stats object has none left afterwards.
     */
    protected List<NetworkStatsEntry> toUsageList(NetworkStats networkStats) {
        if (networkStats == null) {
            return Collections.emptyList();
        }

        List<NetworkStatsEntry> results = new ArrayList<>(MAX_BUCKETS);

        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        while (networkStats.hasNextBucket()) {
            networkStats.getNextBucket(bucket);
            results.add(toNetworkUsage(bucket));
        }

        return results;
    }
}
