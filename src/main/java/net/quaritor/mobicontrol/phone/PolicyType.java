package net.quaritor.mobicontrol.phone;

/**
 * A call direction's policy mode, stored as its number in the CallBlocking section. 0 (also a
 * missing entry) is INHERITED, the mode of the other direction; DENY (1) and ALLOW (2) follow in the
 * order the policy's callers name them. fromInt gives null for any other number.
 */
public enum PolicyType {
    INHERITED(0),
    DENY(1),
    ALLOW(2);

    private final int value;

    PolicyType(int value) {
        this.value = value;
    }

    public static PolicyType fromInt(int value) {
        for (PolicyType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
