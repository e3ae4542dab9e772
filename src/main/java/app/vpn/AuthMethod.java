/*
 * Maps VPN authentication methods to fixed integer codes 1 through 5 and back.
 */
package app.vpn;

public enum AuthMethod {
    CERTIFICATE(1),
    PRESHAREDKEY(2),
    HYBRIDRSA(3),
    EAPMD5(4),
    EAPMSCHAP2(5);

    private final int value;

    AuthMethod(int value) {
        this.value = value;
    }

    /**
     * Linear search over the constants. An unknown code such as 0 or 6 throws
     * IllegalStateException rather than returning null.
     */
    public static AuthMethod fromInteger(final int value) {
        for (AuthMethod method : values()) {
            if (method.value == value) {
                return method;
            }
        }
        throw new IllegalStateException(String.format("Invalid value %d for AuthMethod", value));
    }

    public int asInteger() {
        return value;
    }
}
