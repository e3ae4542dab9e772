/*
 * Queries usage per UID, tag and state, and maps each bucket with all fields, including default
 * network status and metered. Like the tagged reader, it first filters by the current subscriber
 * id and repeats the query without one when that attempt returns nothing or is refused.
 */
package app.netinfo;

import android.app.usage.NetworkStats;
import android.content.Context;

import com.google.inject.Inject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkStatsReaderWithState extends NetworkStatsSource {

    private static final Logger LOG = LoggerFactory.getLogger(NetworkStatsReaderWithState.class);

    @Inject
    public NetworkStatsReaderWithState(Context context) {
        super(context);
    }

    @Override
    public List<NetworkStatsEntry> getUidTagStateDetails(final int networkType,
                                                         long startTimeMs, long endTimeMs, int uid, int tag, int state) throws NetworkInfoException {
        try {
            // The first attempt is scoped to the subscriber id. A SecurityException from
            // getSubscriberId or from the query also leads to the fallback.
            NetworkStats nwStats = networkStatsManager.queryDetailsForUidTagState(
                    networkType,
                    telephonyManager.getSubscriberId(),
                    startTimeMs,
                    endTimeMs,
                    uid,
                    tag,
                    state
            );
            // A null result skips close in try-with-resources. A non-empty result is returned at
            // once, and an empty one falls through to the unscoped query.
            try (nwStats) {
                if (nwStats != null && nwStats.hasNextBucket()) {
                    return toUsageList(nwStats);
                }
            }
        } catch (SecurityException ignored) {
            // falls back to a query without a subscriber id
        }
        // Fallback with a null subscriber id. Its result is returned even when empty, and a
        // SecurityException here is logged and wrapped in NetworkInfoException.
        try (NetworkStats nwStats = networkStatsManager.queryDetailsForUidTagState(
                networkType,
                null,
                startTimeMs,
                endTimeMs,
                uid,
                tag,
                state
        )) {
            return toUsageList(nwStats);
        } catch (SecurityException e) {
            LOG.error("failed to queryDetailsForUidTagState", e);
            throw new NetworkInfoException(e);
        }
    }

    @Override
    protected NetworkStatsEntry toNetworkUsage(NetworkStats.Bucket bucket) {
        // Unlike the legacy and tagged readers, every field comes from the bucket, including the
        // default network status in the fourth position.
        return new NetworkStatsEntry(
                bucket.getUid(),
                bucket.getTag(),
                bucket.getState(),
                bucket.getDefaultNetworkStatus(),
                bucket.getMetered(),
                bucket.getRoaming(),
                bucket.getStartTimeStamp(),
                bucket.getEndTimeStamp(),
                bucket.getRxBytes(),
                bucket.getRxPackets(),
                bucket.getTxBytes(),
                bucket.getTxPackets());
    }
}
