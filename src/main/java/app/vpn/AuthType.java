/*
 * Authentication types keyed by an integer id, with valueOf(int) mapping an id back to its
 * constant.
 */
package app.vpn;

public enum AuthType {
    PASSWORD(0),
    RSASECURE_ID(1),
    CERTIFICATE(2),
    SHARED_SECRET(3),
    HYBRID(4),
    EAP(5),
    UNKNOWN(-1);

    private final int id;

    private AuthType(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Scans values() in order; an unmatched id such as 9 yields UNKNOWN, whose own id is -1.
     */
    public static AuthType valueOf(int id) {
        for (AuthType mode : values()) {
            if (mode.getId() == id) {
                return mode;
            }
        }
        return UNKNOWN;
    }
}
