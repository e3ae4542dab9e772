package exceptions;

/**
 * A token could not be parsed, signed or verified.
 */
public class JwtException extends Exception {

    public JwtException(String message, Throwable cause) {
        super(message, cause);
    }
}
