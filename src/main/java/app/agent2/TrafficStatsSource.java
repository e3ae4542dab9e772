/*
 * Data usage source that reads Android's static TrafficStats counters, device-wide or for one uid,
 * and keeps no state of its own. getMobileTxBytes and getWifiRxBytes return the fixed value -1
 * rather than reading a counter.
 */
package app.agent2;

import android.net.TrafficStats;

public class TrafficStatsSource implements DataUsageInfo {

    @Override
    public long getMobileRxBytes() {
        return TrafficStats.getMobileRxBytes();
    }

    @Override
    public long getMobileTxBytes() {
        return -1;
    }

    /**
     * Per-uid counter across all networks; TrafficStats itself returns UNSUPPORTED, which is -1,
     * where the counter is not available.
     */
    @Override
    public long getSimRxBytes(int uid) {
        return TrafficStats.getUidRxBytes(uid);
    }

    @Override
    public long getSimTxBytes(int uid) {
        return TrafficStats.getUidTxBytes(uid);
    }

    @Override
    public long getWifiRxBytes() {
        return -1;
    }

    @Override
    public long getWifiTxBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    @Override
    public long getRxPackets() {
        return TrafficStats.getMobileTxBytes();
    }

    @Override
    public long getTxPackets() {
        return TrafficStats.getTotalTxBytes();
    }
}
