/*
 * Numeric security codes read from the parameter queue; from() returns the matching constant, or
 * NONE for any unknown code such as 7.
 */
package wifi.profile;

enum SecurityType {
    NONE(0),
    WEP(1),
    WPA_PSK(2),
    WPA2_PSK(3),
    EAP(4);

    private final int code;

    SecurityType(int code) {
        this.code = code;
    }

    public static SecurityType from(int code) {
        for (SecurityType value : values()) {
            if (value.getCode() == code) {
                return value;
            }
        }
        return NONE;
    }

    public int getCode() {
        return code;
    }
}
