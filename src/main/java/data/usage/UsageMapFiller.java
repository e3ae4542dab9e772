/*
 * Fills a caller-supplied map from UsageCounters. It first writes one record per installed uid
 * from UidNameResolver, then a Wi-Fi total under key -1 and a mobile total under key -5. The two
 * totals are written only when both of their byte counts are non-negative.
 */
package data.usage;

import com.google.inject.Inject;

import java.util.Map;

import net.elrora.TrafficStats2;

public class UsageMapFiller implements UsageMapCollector {
    private final UsageCounters usageCounter;
    private final UidNameResolver installedApps;

    @Inject
    public UsageMapFiller(UsageCounters usageCounter,
                          UidNameResolver installedApps) {
        this.usageCounter = usageCounter;
        this.installedApps = installedApps;
    }

    @Override
    public void collect(Map<Integer, TrafficStats2> results, String ssid, int networkTypeInt) {
        // ssid and networkTypeInt are not used. The totals are written after the per-uid records,
        // so on a key clash the total replaces the uid entry.
        putPerUidRecords(results);
        putWifiRecord(results);
        putMobileRecord(results);
    }

    /**
     * Per-uid values are stored without a sign check, and put replaces any entry already in the
     * map for the same uid.
     */
    protected void putPerUidRecords(Map<Integer, TrafficStats2> result) {
        for (Integer uid : installedApps.getInstalledUids()) {
            int intUid = uid;
            long rx = usageCounter.getUidRxBytes(intUid);
            long tx = usageCounter.getUidTxBytes(intUid);
            TrafficStats2 base = new TrafficStats2(rx, tx);
            result.put(uid, base);
        }
    }

    private void putWifiRecord(Map<Integer, TrafficStats2> result) {
        long rxBytes = usageCounter.getWifiRxTotal();
        long txBytes = usageCounter.getWifiTxTotal();
        // A negative reading on either side skips the record. For example, rx 1200 with tx -1
        // writes nothing under -1 and keeps any earlier entry there.
        if (hasNonNegative(rxBytes, txBytes)) {
            TrafficStats2 wifi = new TrafficStats2(rxBytes, txBytes);
            result.put(-1, wifi);
        }
    }

    private void putMobileRecord(Map<Integer, TrafficStats2> result) {
        long rxBytes = usageCounter.getMobileRxTotal();
        long txBytes = usageCounter.getMobileTxTotal();
        if (hasNonNegative(rxBytes, txBytes)) {
            TrafficStats2 mobile = new TrafficStats2(rxBytes, txBytes);
            result.put(-5, mobile);
        }
    }

    private static boolean hasNonNegative(long rxBytes, long txBytes) {
        return rxBytes >= 0 && txBytes >= 0;
    }


}
