package exceptions;

/**
 * The token text is not a well-formed JWT (its parts or their encoding are wrong).
 */
public class TokenException extends JwtException {

    public TokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
