package exceptions;

/**
 * The token's signature could not be checked or does not match the identity provider's key.
 */
public class SignatureVerificationException extends JwtException {

    public SignatureVerificationException(String message) {
        super(message, null);
    }
}
