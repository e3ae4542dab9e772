/*
 * Immutable value holding the SSO URL, realm, token and callback URL. Equality and hashing use all
 * four fields, so it can serve as a map key or be compared for changes.
 */
package app.auth.config;

import com.google.common.base.Objects;

import java.net.URL;

public final class SsoEndpoints {

    private final URL url;
    private final String realm;
    private final String token;
    private final URL callbackUrl;

    public SsoEndpoints(URL url, String realm, String token, URL callbackUrl) {
        this.url = url;
        this.realm = realm;
        this.token = token;
        this.callbackUrl = callbackUrl;
    }

    public URL getUrl() {
        return this.url;
    }

    public String getRealm() {
        return this.realm;
    }

    public String getToken() {
        return this.token;
    }

    public URL getCallbackUrl() {
        return callbackUrl;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Requires the exact same class, so an instance of a subclass never equals an
        // SsoEndpoints.
        if (obj == null || SsoEndpoints.class != obj.getClass()) return false;
        SsoEndpoints other = (SsoEndpoints) obj;
        // Objects.equal treats two null fields as equal, so endpoints with missing parts still
        // compare consistently.
        return Objects.equal(this.url, other.url)
                && Objects.equal(this.realm, other.realm)
                && Objects.equal(this.token, other.token)
                && Objects.equal(this.callbackUrl, other.callbackUrl);

    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping equal instances in the same
        // hash bucket.
        return Objects.hashCode(this.url, this.realm, this.token, this.callbackUrl);
    }


}
