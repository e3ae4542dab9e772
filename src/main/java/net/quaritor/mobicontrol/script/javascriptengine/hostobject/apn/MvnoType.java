/*
 * Maps each MVNO type to the lowercase string stored in APN settings and resolves such strings
 * back to a type.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.apn;

public enum MvnoType {
    NONE(""),
    SPN("spn"),
    IMSI("imsi"),
    GID("gid");

    private final String mvnoTypeValue;

    MvnoType(final String mvnoTypeValue) {
        this.mvnoTypeValue = mvnoTypeValue;
    }

    /**
     * Accepts either the constant name, such as "IMSI", or the stored value, such as "imsi"; any
     * other input, including null, yields NONE.
     */
    public static MvnoType fromString(final String value) {
        for (final MvnoType mvnoType : MvnoType.values()) {
            if (mvnoType.name().equals(value) || mvnoType.getMvnoTypeValue().equals(value)) {
                return mvnoType;
            }
        }
        return NONE;
    }

    public String getMvnoTypeValue() {
        return mvnoTypeValue;
    }

    /**
     * Only NONE allows an empty MVNO value.
     */
    public boolean isValidWithMvnoValue(final String mvnoValue) {
        return this == NONE || !mvnoValue.isEmpty();
    }
}
