/*
 * Getters for mobile and Wi-Fi totals and baselines, plus per-uid transmit and receive byte
 * counts.
 */
package data.usage;

public interface UsageCounters {
    long getMobileTxTotal();

    long getMobileTxBaseline();

    long getMobileRxTotal();

    long getWifiRxTotal();

    long getMobileRxBaseline();

    long getUidTxBytes(int uid);

    long getWifiTxTotal();

    long getUidRxBytes(int uid);


}
