/*
 * Queries usage per UID and tag and maps the buckets without default network status or metered
 * data. The query first filters by the current subscriber id and retries without one when that
 * attempt returns nothing or is refused.
 */
package app.netinfo;

import android.app.usage.NetworkStats;
import android.content.Context;

import com.google.inject.Inject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkStatsReaderTagged extends NetworkStatsSource {

    private static final Logger LOG = LoggerFactory.getLogger(NetworkStatsReaderTagged.class);

    @Inject
    public NetworkStatsReaderTagged(Context context) {
        super(context);
    }

    @Override
    public List<NetworkStatsEntry> getUidTagDetails(final int networkType,
                                                    long startTimeMs, long endTimeMs, int uid, int tag)
            throws NetworkInfoException {
        try {
            // The first attempt is scoped to the subscriber id. A SecurityException from
            // getSubscriberId or from the query also leads to the fallback.
            NetworkStats nwStats = networkStatsManager.queryDetailsForUidTag(
                    networkType,
                    telephonyManager.getSubscriberId(),
                    startTimeMs,
                    endTimeMs,
                    uid,
                    tag
            );
            // Java allows a null resource here and skips close for it. A non-null result is always
            // closed, and an empty result falls through to the second query.
            try (nwStats) {
                if (nwStats != null && nwStats.hasNextBucket()) {
                    return toUsageList(nwStats);
                }
            }
        } catch (SecurityException ignored) {
            // falls back to a query without a subscriber id
        }
        // Fallback query with a null subscriber id. Its result is returned even when empty, and a
        // SecurityException here is logged and rethrown as NetworkInfoException.
        try (NetworkStats nwStats = networkStatsManager.queryDetailsForUidTag(
                networkType,
                null,
                startTimeMs,
                endTimeMs,
                uid,
                tag
        )) {
            return toUsageList(nwStats);
        } catch (SecurityException e) {
            LOG.error("failed to queryDetailsForUidTag", e);
            throw new NetworkInfoException(e);
        }
    }

    @Override
    protected NetworkStatsEntry toNetworkUsage(NetworkStats.Bucket bucket) {
        // The fourth and fifth arguments are fixed at -1, where the state reader passes the
        // default network status and metered values from the bucket.
        return new NetworkStatsEntry(
                bucket.getUid(),
                bucket.getTag(),
                bucket.getState(),
                -1,
                -1,
                bucket.getRoaming(),
                bucket.getStartTimeStamp(),
                bucket.getEndTimeStamp(),
                bucket.getRxBytes(),
                bucket.getRxPackets(),
                bucket.getTxBytes(),
                bucket.getTxPackets());
    }
}
