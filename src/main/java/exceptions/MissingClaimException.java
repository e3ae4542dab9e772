package exceptions;

/**
 * A claim that the verifier checks is absent from the token (the message names it).
 */
public class MissingClaimException extends ClaimValidationException {

    public MissingClaimException(String message) {
        super(message);
    }
}
