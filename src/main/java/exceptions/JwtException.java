package exceptions;

/**
 * A token could not be parsed, signed or verified. Unchecked: the verifier's claim checks throw it
 * from inside their check functions (jwt.JwtVerifier), and its callers catch it as a whole.
 */
public class JwtException extends RuntimeException {

    public JwtException(String message, Throwable cause) {
        super(message, cause);
    }
}
