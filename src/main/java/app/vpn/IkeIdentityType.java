/*
 * Maps IKE identity kinds to fixed integer codes and back.
 */
package app.vpn;

public enum IkeIdentityType {

    AUTOMATIC(0),
    IPADDRESS(1),
    FQDN(2),
    EMAIL(3),
    KEYIDENTIFIER(5);

    private final int value;

    private IkeIdentityType(int value) {
        this.value = value;
    }

    /**
     * Scans the constants one by one. A code with no constant, such as 4 or -1, throws
     * IllegalStateException.
     */
    public static IkeIdentityType fromInteger(int x) {
        for (IkeIdentityType identityType : values()) {
            if (identityType.value == x) {
                return identityType;
            }
        }

        throw new IllegalStateException(String.format("Invalid value %d for IkeIdentity", x));
    }

    public int asInteger() {
        return value;
    }
}
