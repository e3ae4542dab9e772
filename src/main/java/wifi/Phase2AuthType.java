/*
 * Maps each phase-2 authentication type between three values: a code used by byCode, a display
 * name, and the native code passed to the platform enterprise config. A map built once during
 * class initialisation indexes the constants by code. 999 is accepted as a second code for NONE.
 */
package wifi;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum Phase2AuthType {

    /**
     * Code and native code differ: NONE has code 5 and native 0, while PAP has code 0 and native
     * 1.
     */
    NONE(5, "NONE", 0),
    PAP(0, "PAP", 1),
    MSCHAP(2, "MSCHAP", 2),
    MSCHAPV2(3, "MSCHAPV2", 3),
    GTC(4, "GTC", 4);

    public static final int OTHER_NONE_CODE = 999;

    private final int code;

    private final String name;

    /**
     * from android.net.wifi.WifiEnterpriseConfig.java
     */
    private final int nativeCode;

    private static final Map<Integer, Phase2AuthType> CODES;

    Phase2AuthType(int code, String name, int nativeCode) {
        this.code = code;
        this.name = name;
        this.nativeCode = nativeCode;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getNativeCode() {
        return nativeCode;
    }

    /**
     * byCode(999) and byCode(5) both return NONE; a code outside 0–5, such as 7, returns null.
     */
    public static Phase2AuthType byCode(int code) {
        if (code == OTHER_NONE_CODE) {
            return NONE;
        }
        return CODES.get(code);
    }

    static {
        // The static block runs after all constants exist; the codes are distinct, so no entry
        // overwrites another.
        final Phase2AuthType[] values = values();
        final Map<Integer, Phase2AuthType> map = new HashMap<>(values.length);
        for (final Phase2AuthType type : values) {
            map.put(type.getCode(), type);
        }
        CODES = Collections.unmodifiableMap(map);
    }

}
