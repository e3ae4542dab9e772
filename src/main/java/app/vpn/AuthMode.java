/*
 * Enum of authentication modes, each carrying a display label that toString returns and fromString
 * parses back.
 */
package app.vpn;

public enum AuthMode {
    AUTOMATIC("Automatic"),
    MANUAL("Manual"),
    UNKNOWN("Unknown");

    private final String authMode;

    AuthMode(String mode) {
        authMode = mode;
    }

    /**
     * Matches input against the labels ignoring case, so "manual" gives MANUAL; null or unmatched
     * text gives UNKNOWN.
     */
    public static AuthMode fromString(String value) {
        for (AuthMode authMode : AuthMode.values()) {
            if (authMode.toString().equalsIgnoreCase(value)) {
                return authMode;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return authMode;
    }
}
