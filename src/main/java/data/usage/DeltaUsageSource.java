/*
 * Overrides four counter getters of BaseUsageCounter with values read from the injected
 * DataUsageInfo. Two of them are differences of two source readings, and every result is passed
 * through the inherited nonNegative helper before it is returned.
 */
package data.usage;

import com.google.inject.Inject;

import app.agent2.DataUsageInfo;

public class DeltaUsageSource extends BaseUsageCounter {
    @Inject
    public DeltaUsageSource(DataUsageInfo usageSource) {
        super(usageSource);
    }

    @Override
    public long getMobileTxBaseline() {
        // Example: 500 Wi-Fi transmit bytes minus 200 mobile receive bytes gives 300, which then
        // goes through nonNegative.
        return nonNegative(usageSource.getWifiTxBytes() - usageSource.getMobileRxBytes());
    }

    @Override
    public long getWifiRxTotal() {
        return nonNegative(usageSource.getMobileRxBytes());
    }

    @Override
    public long getMobileRxBaseline() {
        return nonNegative(usageSource.getTxPackets() - usageSource.getRxPackets());
    }

    @Override
    public long getWifiTxTotal() {
        return nonNegative(usageSource.getRxPackets());
    }
}
