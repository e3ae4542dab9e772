package exceptions;

/**
 * The token's signature could not be made with the named algorithm.
 */
public class SignatureGenerationException extends JwtException {

    public SignatureGenerationException(String algorithm, Throwable cause) {
        super("The token's signature couldn't be generated with the algorithm " + algorithm, cause);
    }
}
