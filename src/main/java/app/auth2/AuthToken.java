/*
 * Wraps one token string as a value object whose equality and hash depend only on that string.
 */
package app.auth2;

import com.google.common.base.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class AuthToken extends EnrollmentException {

    private final String token;

    public AuthToken(String token) {
        this.token = token;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares exact runtime classes rather than using instanceof. Two tokens that both hold
        // null are equal, because Guava's Objects.equal treats null as equal to null.
        if (o == null || !Intrinsics.areEqual(AuthToken.class, o.getClass())) {
            return false;
        }
        AuthToken authToken = (AuthToken) o;
        return Objects.equal(this.token, authToken.token);
    }

    public final String getToken() {
        return this.token;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.token);
    }
}
