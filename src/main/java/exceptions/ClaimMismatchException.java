package exceptions;

/**
 * A claim's value is not the one the verifier requires (issuer, audience, not-before, issued-at).
 */
public class ClaimMismatchException extends ClaimValidationException {

    public ClaimMismatchException(String message) {
        super(message);
    }
}
