/*
 * Generic identity function that returns its argument unchanged, including null.
 */
package app.util3;

public final class IdentityKt {
    public static final <T> T identity(T t) {
        return t;
    }
}
