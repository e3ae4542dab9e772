/*
 * Holds string error codes for authentication outcomes, such as user cancellation.
 */
package app.auth.config;

public final class AuthErrorCodes {

    public static final String USER_CANCELLED_AUTHENTICATION = "user_cancelled_authentication";

    private AuthErrorCodes() {
        // prevent instantiating
    }
}
