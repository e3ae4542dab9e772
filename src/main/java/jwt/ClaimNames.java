/*
 * Holds the string keys of the registered JWT claims iss, aud, exp, nbf, iat and jti, plus three
 * custom keys, as constants. The private constructor means instance is the only object of this
 * class.
 */
package jwt;

/**
 * Names of the JWT claims.
 */

public final class ClaimNames {

    private ClaimNames() {
    }

    public static final String issuerClaim = "iss";
    public static final String audienceClaim = "aud";
    public static final String expirationClaim = "exp";
    public static final String notBeforeClaim = "nbf";
    public static final String issuedAtClaim = "iat";
    public static final String jwtIdClaim = "jti";
    public static final String sessionIndexClaim = "sessionIndex";
    public static final String nonceClaim = "nonce";
    public static final String deviceIdClaim = "DeviceId";
    public static final ClaimNames instance = new ClaimNames();
}
