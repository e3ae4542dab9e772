package common.exceptions;

/**
 * The authorization server's redirect carried no usable code: the redirect URI has no code or
 * error parameter, the code is empty, or the error is one the agent does not know.
 */
public class AuthCodeException extends Exception {
    public AuthCodeException(String message) {
        super(message);
    }
}
