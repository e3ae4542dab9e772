/*
 * Maps an APN type between two numeric codes and a type string. For example, INTERNET_MMS has
 * generator code 2, agent code 3 and the string "default, mms".
 */
package apn;

public enum ApnType {
    MMS(0, 1, "mms"),
    INTERNET(1, 2, "default"),
    INTERNET_MMS(2, 3, "default, mms"),
    ANY_TYPE(3, 4, "*");
    
    private final int agentCode;
    private final String apnType;
    private final int generatorCode;

    ApnType(int generatorCode, int agentCode, String apnType) {
        this.generatorCode = generatorCode;
        this.agentCode = agentCode;
        this.apnType = apnType;
    }

    /**
     * Scans linearly, and an unmatched code falls back to INTERNET, so fromAgentCode(9) gives
     * INTERNET.
     */
    public static ApnType fromAgentCode(int code) {
        for (ApnType apnType : values()) {
            if (apnType.agentCode == code) {
                return apnType;
            }
        }
        return INTERNET;
    }

    /**
     * Unmatched codes fall back to MMS here, so fromGeneratorCode(9) gives MMS.
     */
    public static ApnType fromGeneratorCode(int code) {
        for (ApnType apnType : values()) {
            if (apnType.generatorCode == code) {
                return apnType;
            }
        }
        return MMS;
    }

    public String getAgentCode() {
        return String.valueOf(this.agentCode);
    }

    public String getApnType() {
        return this.apnType;
    }
}
