/*
 * Policy kinds, each tied to the numeric code used in stored settings. fromMcType scans all values
 * for a matching code, so 3 gives TYPE_POSTPONE and any unlisted code gives TYPE_UNKNOWN.
 */
package app.systemupdate;

public enum SystemUpdateType {

    TYPE_UNKNOWN                   (-100),
    TYPE_DEFAULT                   (0),
    TYPE_INSTALL_AUTOMATIC         (1),
    TYPE_INSTALL_WINDOWED          (2),
    TYPE_POSTPONE                  (3);

    private final int mcPolicyType;

    SystemUpdateType(int mcPolicyType) {
        this.mcPolicyType = mcPolicyType;
    }

    public int getMcPolicyType() {
        return mcPolicyType;
    }

    public static SystemUpdateType fromMcType(int type) {
        for(SystemUpdateType item : values()) {
            if (item.mcPolicyType == type) {
                return item;
            }
        }

        return TYPE_UNKNOWN;
    }
}
