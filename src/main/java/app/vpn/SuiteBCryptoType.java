/*
 * Suite B crypto choices with stored integer codes; the codes skip 4, so GMAC256 is 5.
 */
package app.vpn;

public enum SuiteBCryptoType {

    NONE(0),
    GCM128(1),
    GCM256(2),
    GMAC128(3),
    GMAC256(5);

    private final int value;

    SuiteBCryptoType(int value) {
        this.value = value;
    }

    /**
     * Unknown codes, including 4, throw IllegalStateException rather than falling back to NONE.
     */
    public static SuiteBCryptoType fromInteger(int value) {
        for (SuiteBCryptoType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new IllegalStateException(String.format("Invalid value %d for SuiteBType", value));
    }

    public int asInteger() {
        return value;
    }
}
