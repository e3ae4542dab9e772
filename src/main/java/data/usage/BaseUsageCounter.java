/*
 * Supplies default counters from the injected DataUsageInfo. Per-uid SIM byte counts are clamped
 * so that negative readings never reach callers, while the totals pass through unchanged.
 */
package data.usage;

import app.agent2.DataUsageInfo;

abstract class BaseUsageCounter implements UsageCounters {
    protected final DataUsageInfo usageSource;

    protected BaseUsageCounter(DataUsageInfo usageSource) {
        this.usageSource = usageSource;
    }

    /**
     * Maps any negative reading, e.g. -1, to 0; zero and positive values pass through as they are.
     */
    protected static long nonNegative(long val) {
        if (val < 0) {
            return 0;
        }
        return val;
    }

    @Override
    public long getMobileTxTotal() {
        return usageSource.getMobileTxBytes();
    }

    @Override
    public long getMobileRxTotal() {
        return usageSource.getWifiRxBytes();
    }

    @Override
    public long getUidTxBytes(int uid) {
        return nonNegative(usageSource.getSimTxBytes(uid));
    }

    @Override
    public long getUidRxBytes(int uid) {
        return nonNegative(usageSource.getSimRxBytes(uid));
    }
}
