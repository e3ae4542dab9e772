/*
 * Restriction levels, each with an integer code, plus a reverse lookup from code to level.
 */
package app.featurecontrol;

public enum RestrictionLevel {
    ALLOWED(0), NONE(1), RESTRICTED(2), UNKNOWN(-1);

    private final int code;

    private RestrictionLevel(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Linear scan over the values: an unmatched code such as 5 gives UNKNOWN, and -1 also maps to
     * UNKNOWN.
     */
    public static RestrictionLevel valueOf(int code) {
        for (RestrictionLevel restrictionLevel : RestrictionLevel.values()) {
            if (restrictionLevel.getCode() == code) {
                return restrictionLevel;
            }
        }
        return UNKNOWN;
    }
}
