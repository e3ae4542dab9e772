/*
 * A value holding an access token and its type, which Gson maps from the access_token and
 * token_type JSON fields; equality and hashing cover both fields.
 */
package auth;

import com.google.common.base.Objects;

import com.google.gson.annotations.SerializedName;

public final class AccessToken {
    @SerializedName("access_token")
    private final String accessToken;
    @SerializedName("token_type")
    private final String tokenType;

    /**
     * Either argument may be null, because equals and hashCode handle nulls through Guava Objects.
     */
    public AccessToken(String accessToken, String tokenType) {
        this.accessToken = accessToken;
        this.tokenType = tokenType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact classes are compared, so an instance never equals an object of any other
        // class.
        if (obj != null && AccessToken.class == obj.getClass()) {
            AccessToken other = (AccessToken) obj;
            return Objects.equal(this.accessToken, other.accessToken) && Objects.equal(this.tokenType, other.tokenType);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(accessToken, tokenType);
    }
}
