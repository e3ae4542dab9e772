/*
 * Maps setup-type name strings to constants, with UNKNOWN as the fallback for any name that does
 * not match.
 */
package provisioning2;

public enum SetupType {
    OOMP("MANAGED_PROFILE"),
    AEDO("FULLY_MANAGED_DEVICE"),
    UNKNOWN("UNKNOWN");

    private final String name;

    SetupType(String name) {
        this.name = name;
    }

    /**
     * Matches the stored name, not the constant name: "MANAGED_PROFILE" gives OOMP, while "OOMP"
     * or null gives UNKNOWN.
     */
    public static SetupType fromName(String name) {
        for (SetupType setupType : SetupType.values()) {
            if (setupType.getName().equals(name)) {
                return setupType;
            }
        }
        return UNKNOWN;
    }

    public String getName() {
        return name;
    }
}
