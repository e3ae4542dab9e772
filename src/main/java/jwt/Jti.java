/*
 * Jti holds an immutable pair: a JWT id string and an expiry in epoch seconds, which JtiStore
 * compares against the current time. Instances are compared and hashed by both fields. The
 * component and copy methods give data-class style access and updated copies.
 */
package jwt;

import java.util.Objects;

public final class Jti {
    private final String value;
    private final long expireAt;

    public Jti(String jti, long expireAt) {
        value = jti;
        this.expireAt = expireAt;
    }

    /**
     * Each set bit in mask keeps that field from jti and ignores the passed argument: bit 1 keeps
     * value, bit 2 keeps expireAt. For example, mask 2 with value "b" gives Jti("b",
     * jti.expireAt).
     */
    public static Jti copy$default(Jti jti, String value, long expireAt, int mask, Object obj) {
        if ((mask & 1) != 0) {
            value = jti.value;
        }
        if ((mask & 2) != 0) {
            expireAt = jti.expireAt;
        }
        return jti.copy(value, expireAt);
    }

    public final String component1() {
        return value;
    }

    public final long component2() {
        return expireAt;
    }

    public final Jti copy(String jti, long expiration) {
        return new Jti(jti, expiration);
    }

    public final long getExpiration() {
        return expireAt;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Jti)) {
            return false;
        }
        Jti jti = (Jti) other;
        // Two entries with the same id but different expiries are not equal, so both can sit in a
        // store.
        return Objects.equals(value, jti.value) && expireAt == jti.expireAt;
    }

    public final String getJtiValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return (value.hashCode() * 31) + Long.hashCode(expireAt);
    }

    @Override
    public String toString() {
        return "Jti(jti=" + value + ", expireAt=" + expireAt + ")";
    }
}
