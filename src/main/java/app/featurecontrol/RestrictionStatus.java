package app.featurecontrol;

/**
 * {@code RestrictionStatus} is an enumeration of possible restriction states.
 */
public enum RestrictionStatus {

    /**
     * Restriction is not imposed.
     */
    NOT_IMPOSED(0),

    /**
     * Feature is disabled.
     */
    DISABLED(1),

    /**
     * Feature is enabled.
     */
    ENABLED(2),

    /**
     * Special value for invalid/unknown restriction state queries.
     */
    UNKNOWN(-1);

    /**
     * Codes must stay unique, or valueOf(int) returns whichever constant is declared first.
     */
    private final int code;

    /**
     * Constructor.
     *
     * @param code the code
     */
    RestrictionStatus(final int code) {
        this.code = code;
    }

    /**
     * Returns code associated with the state.
     *
     * @return code of the state
     */
    public int getCode() {
        return code;
    }

    /**
     * Converts a code to the corresponding restriction state.
     *
     * @param code the code
     * @return restriction state, or {@link #UNKNOWN} if no state has this code
     */
    public static RestrictionStatus valueOf(final int code) {
        // Overloads the enum's built-in valueOf(String), which throws on unknown names. This
        // version scans values(), so valueOf(2) gives ENABLED and valueOf(7) gives UNKNOWN.
        for (RestrictionStatus restrictionStatus : RestrictionStatus.values()) {
            if (restrictionStatus.getCode() == code) {
                return restrictionStatus;
            }
        }

        // Also reached for -1, so any unmatched code and UNKNOWN's own code give the same result.
        return UNKNOWN;
    }
}
