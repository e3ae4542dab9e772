package exceptions;

/**
 * The token's expiry time has passed.
 */
public class TokenExpiredException extends ClaimValidationException {

    public TokenExpiredException(String message) {
        super(message);
    }
}
