/*
 * Holds four OAuth settings as one immutable value: authentication URL, client id, scope and token
 * URL. Both equality and hash cover all four fields, and any of them may be null.
 */
package app.auth2;

import com.google.common.base.Objects;

public class OAuthConfig extends EnrollmentException {
    private final String authenticationUrl;
    private final String clientId;
    private final String scope;
    private final String tokenUrl;

    public OAuthConfig(String authenticationUrl, String clientId, String scope, String tokenUrl) {
        this.authenticationUrl = authenticationUrl;
        this.clientId = clientId;
        this.scope = scope;
        this.tokenUrl = tokenUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing with getClass means an instance of a subclass never equals a plain
        // OAuthConfig. This keeps equals symmetric, since the class is not final.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OAuthConfig that = (OAuthConfig) o;
        return Objects.equal(authenticationUrl, that.authenticationUrl) &&
                Objects.equal(this.clientId, that.clientId) &&
                Objects.equal(this.scope, that.scope) &&
                Objects.equal(this.tokenUrl, that.tokenUrl);
    }

    public String getAuthenticationUrl() {
        return this.authenticationUrl;
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getScope() {
        return this.scope;
    }

    public String getTokenUrl() {
        return this.tokenUrl;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal configs always give equal
        // hashes. Guava accepts null fields here.
        return Objects.hashCode(this.authenticationUrl, this.clientId, this.scope, this.tokenUrl);
    }
}
