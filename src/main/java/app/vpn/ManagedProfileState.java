/*
 * Connection states with integer codes 1 to 6 plus STATE_UNKNOWN at -1; PulseSecureVpnProvider
 * treats CONNECTED and CONNECTING as live.
 */
package app.vpn;

public enum ManagedProfileState {
    STATE_IDLE(1),
    STATE_CONNECTING(2),
    STATE_DISCONNECTING(3),
    STATE_CONNECTED(4),
    STATE_FAILED(5),
    STATE_DELETED(6),
    STATE_UNKNOWN(-1);

    private final int id;

    private ManagedProfileState(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Unmatched codes, such as 0 or 7, map to STATE_UNKNOWN.
     */
    public static ManagedProfileState valueOf(int code) {
        for (ManagedProfileState state : values()) {
            if (state.getId() == code) {
                return state;
            }
        }
        return STATE_UNKNOWN;
    }
}
