package exceptions;

/**
 * A claim of the token fails the verifier's checks.
 */
public class ClaimValidationException extends JwtException {

    public ClaimValidationException(String message) {
        super(message, null);
    }
}
