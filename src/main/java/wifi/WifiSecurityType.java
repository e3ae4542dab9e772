/*
 * Lists security types with their integer modes and resolves a mode back to its type through a map
 * built once in the static block.
 */
package wifi;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Description of available Wifi Security Type Mode on a device
 */
public enum WifiSecurityType {
    UNKNOWN(-1),
    NONE(0),
    WEP(1),
    WPA(2),
    EAP(6),
    EAP_TLS(7),
    WPA3(23),
    EAP_WPA3(24),
    EAP_WPA3_192(25);

    /**
     * The modes are distinct, so each constant gets its own entry and none overwrites another.
     */
    private static final Map<Integer, WifiSecurityType> MODE_MAP;

    static {
        final WifiSecurityType[] values = values();
        final Map<Integer, WifiSecurityType> tmp = new HashMap<>(values.length);
        for (WifiSecurityType type : values) {
            tmp.put(type.getMode(), type);
        }
        MODE_MAP = Collections.unmodifiableMap(tmp);
    }

    private int mode;

    WifiSecurityType(int mode) {
        this.mode = mode;
    }

    public static WifiSecurityType byMode(final int mode) {
        // A mode with no entry, such as 3, gives UNKNOWN; -1 gives UNKNOWN through its own entry,
        // and 23 gives WPA3.
        return MODE_MAP.containsKey(mode) ? MODE_MAP.get(mode) : UNKNOWN;
    }

    public int getMode() {
        return mode;
    }
}
