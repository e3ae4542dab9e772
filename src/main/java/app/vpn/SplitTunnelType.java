/*
 * Split tunnel modes stored as integer codes 0, 1 and 2.
 */
package app.vpn;

public enum SplitTunnelType {

    DISABLED(0),
    MANUAL(1),
    AUTO(2);

    private final int value;

    SplitTunnelType(int value) {
        this.value = value;
    }

    /**
     * Any other value, such as 3, throws IllegalStateException instead of returning a default.
     */
    public static SplitTunnelType fromInteger(int value) {
        for (SplitTunnelType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new IllegalStateException(String.format("Invalid value %d for SplitTunnelType", value));
    }

    public int asInteger() {
        return value;
    }
}
