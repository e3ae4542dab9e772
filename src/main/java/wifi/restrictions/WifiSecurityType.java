/*
 * Maps Wi-Fi security kinds between two integer level schemes, lgLevel and mcLevel. Each constant
 * has a distinct mcLevel, while every EAP kind shares lgLevel 3.
 */
package wifi.restrictions;

enum WifiSecurityType {

    OPEN(0, 0),
    WEP(1, 1),
    WPA(2, 2),
    EAPLEAP(3, 3),
    EAPFAST(3, 4),
    EAPPEAP(3, 5),
    EAPTTLS(3, 6),
    EAPTLS(3, 7);

    final int lgLevel;
    final int mcLevel;

    WifiSecurityType(int lgLevel, int mcLevel) {
        this.lgLevel = lgLevel;
        this.mcLevel = mcLevel;
    }

    /**
     * Returns the first constant in declaration order with this level, so 3 gives EAPLEAP; an
     * unmatched value gives OPEN.
     */
    public static WifiSecurityType fromLgLevel(int lgLevel) {

        WifiSecurityType result = OPEN;


        for (WifiSecurityType type : WifiSecurityType.values()) {
            if (type.getLgLevel() == lgLevel) {
                result = type;
                break;
            }
        }

        return result;
    }

    /**
     * Levels 0 to 7 map one to one; any other value gives OPEN.
     */
    public static WifiSecurityType fromMcLevel(int mcLevel) {

        WifiSecurityType result = OPEN;

        for (WifiSecurityType type : WifiSecurityType.values()) {
            if (type.getMcLevel() == mcLevel) {
                result = type;
                break;
            }
        }

        return result;
    }

    public int getLgLevel() {
        return lgLevel;
    }

    public int getMcLevel() {
        return mcLevel;
    }

}
