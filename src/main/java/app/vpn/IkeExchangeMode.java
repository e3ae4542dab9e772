/*
 * Maps each IKE exchange mode to a fixed integer code and back. fromInteger scans values() in
 * order, so a code that matches no constant, such as 3, throws IllegalStateException rather than
 * returning null.
 */
package app.vpn;

public enum IkeExchangeMode {
    MAIN(2),
    AGGRESIVE(4);

    private final int value;

    IkeExchangeMode(final int value) {
        this.value = value;
    }

    public static IkeExchangeMode fromInteger(final int value) {
        for (final IkeExchangeMode version : IkeExchangeMode.values()) {
            if (version.value == value) {
                return version;
            }
        }
        throw new IllegalStateException(String.format("Invalid value %d for IkeExchangeMode", value));
    }

    public int asInteger() {
        return value;
    }
}
