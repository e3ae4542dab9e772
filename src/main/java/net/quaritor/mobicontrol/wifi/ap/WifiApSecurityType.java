package net.quaritor.mobicontrol.wifi.ap;

/**
 * Security of the device's hotspot as the server's "WifiAp" section gives it (its SecurityType
 * value): open, WPA-PSK or WPA2-PSK.
 */
public enum WifiApSecurityType {
    NO_SECURITY(0),
    WPA_PSK(1),
    WPA2_PSK(2);

    private final int type;

    WifiApSecurityType(final int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * An unknown value is an open hotspot.
     */
    public static WifiApSecurityType fromType(final int type) {
        for (WifiApSecurityType value : values()) {
            if (value.type == type) {
                return value;
            }
        }
        return NO_SECURITY;
    }
}
