/*
 * Reads network usage buckets through NetworkStatsSource and maps each bucket into a
 * NetworkStatsEntry.
 */
package app.netinfo;

import android.app.usage.NetworkStats;
import android.content.Context;

import com.google.inject.Inject;

public class NetworkStatsReaderLegacy extends NetworkStatsSource {

    @Inject
    public NetworkStatsReaderLegacy(Context context) {
        super(context);
    }

    @Override
    protected NetworkStatsEntry toNetworkUsage(NetworkStats.Bucket bucket) {
        // The fourth argument is fixed at -1 where NetworkStatsReaderWithState passes the bucket's
        // default network status. All other fields are copied from the bucket.
        return new NetworkStatsEntry(
                bucket.getUid(),
                bucket.getTag(),
                bucket.getState(),
                -1,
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
