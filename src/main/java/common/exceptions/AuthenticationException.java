package common.exceptions;

/**
 * The user ended the web sign-in: the enrolment goes back to its screen rather than failing.
 */
public class AuthenticationException extends Exception {
    public AuthenticationException(String message) {
        super(message);
    }
}
