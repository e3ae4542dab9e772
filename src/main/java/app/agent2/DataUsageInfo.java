/*
 * Byte and packet counters for mobile, per-SIM-slot and Wi-Fi traffic, split into received and
 * transmitted.
 */
package app.agent2;

public interface DataUsageInfo {

    long getMobileRxBytes();

    long getMobileTxBytes();

    long getSimRxBytes(int simSlot);

    long getSimTxBytes(int simSlot);

    long getRxPackets();

    long getTxPackets();

    long getWifiRxBytes();

    long getWifiTxBytes();

}
