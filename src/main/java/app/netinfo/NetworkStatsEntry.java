package app.netinfo;

/**
 * One bucket of network usage as the stats readers copy it out of a {@code NetworkStats.Bucket}:
 * who used it (uid, tag), the bucket's state, default-network, metered and roaming flags (-1 where
 * a reader does not read them), its time span and the bytes and packets received and sent.
 */
public class NetworkStatsEntry {
    private final int uid;
    private final int tag;
    private final int state;
    private final int defaultNetworkStatus;
    private final int metered;
    private final int roaming;
    private final long startTimeMs;
    private final long endTimeMs;
    private final long rxBytes;
    private final long rxPackets;
    private final long txBytes;
    private final long txPackets;

    public NetworkStatsEntry(int uid, int tag, int state, int defaultNetworkStatus, int metered, int roaming,
                             long startTimeMs, long endTimeMs, long rxBytes, long rxPackets, long txBytes,
                             long txPackets) {
        this.uid = uid;
        this.tag = tag;
        this.state = state;
        this.defaultNetworkStatus = defaultNetworkStatus;
        this.metered = metered;
        this.roaming = roaming;
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
        this.rxBytes = rxBytes;
        this.rxPackets = rxPackets;
        this.txBytes = txBytes;
        this.txPackets = txPackets;
    }

    /** The entry as a cursor row, in the order of the fields (the network stats provider's columns). */
    public Object[] toRow() {
        return new Object[] {uid, tag, state, defaultNetworkStatus, metered, roaming, startTimeMs, endTimeMs,
                rxBytes, rxPackets, txBytes, txPackets};
    }
}
