package jwt;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

// JWT Reserved claim names
public enum RegisteredClaim {
    // Identifies the principal that issued the JWT.
    ISSUER() {
        @Override
        public String getClaimName() {
            return "iss";
        }

        @Override
        public String getClaimValue(Jwt jwt) {
            return jwt.getIssuer();
        }
    },
    // Identifies the recipients that the JWT is intended for.
    AUDIENCE() {
        @Override
        public String getClaimName() {
            return "aud";
        }

        @Override
        public String getClaimValue(Jwt jwt) {
            return jwt.getAudience();
        }
    };

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<RegisteredClaim> getEntries() {
        return ENTRIES;
    }

    /**
     * Each constant returns its JWT claim name, such as "iss", and reads the matching value from
     * the token's payload.
     */
    public abstract String getClaimName();
    /**
     * May return null when the payload lacks the claim.
     */
    public abstract String getClaimValue(Jwt jwt);
}
