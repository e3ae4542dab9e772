/*
 * Maps stored integer codes to sync modes and back. fromInt returns UNKNOWN for any unmatched
 * code, so 7 yields UNKNOWN.
 */
package app.timesync;

public enum SyncMode {
    UNKNOWN(0),
    SYNC_USING_DS(1),
    SYNC_USING_SNTP_SERVERS(2);

    private final int id;

    SyncMode(int id) {
        this.id = id;
    }

    public static SyncMode fromInt(int id) {
        for (SyncMode syncMode : SyncMode.values()) {
            if (syncMode.id == id) {
                return syncMode;
            }
        }
        return UNKNOWN;
    }

    public int toInt() {
        return this.id;
    }
}
