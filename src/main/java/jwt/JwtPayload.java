package jwt;

import com.google.gson.annotations.SerializedName;

// The Claims contained in the JWT Payload serve as JSON Object
public final class JwtPayload {
    // Recipients that the JWT is intended for
    @SerializedName("aud")
    private String audience;

    // Time in seconds since epoch when JWT token will expire
    @SerializedName("exp")
    private Long expiresAt;

    // Unique identifier of JWT
    @SerializedName("jti")
    private String id;

    // Time in seconds since epoch when the JWT token was issued
    @SerializedName("iat")
    private Long issuedAt;

    // Principal that issued the JWT
    @SerializedName("iss")
    private String issuer;

    @SerializedName("nonce")
    private String nonce;

    // Time in seconds since epoch before which the JWT should be treated as invalid
    @SerializedName("nbf")
    private Long notBefore;

    @SerializedName("sessionIndex")
    private String sessionIndex;

    /**
     * These fields are only filled by Gson, since there are no setters, so values reflect the
     * decoded token.
     */
    public final String getAudience() {
        return audience;
    }

    /**
     * A boxed Long, so an absent claim stays null rather than reading as 0.
     */
    public final Long getExpiresAt() {
        return expiresAt;
    }

    public final String getId() {
        return id;
    }

    public final Long getIssuedAt() {
        return issuedAt;
    }

    public final String getIssuer() {
        return issuer;
    }

    public final String getNonce() {
        return nonce;
    }

    public final Long getNotBefore() {
        return notBefore;
    }

    /**
     * Null when the payload carries no such member.
     */
    public final String getSessionIndex() {
        return sessionIndex;
    }
}
