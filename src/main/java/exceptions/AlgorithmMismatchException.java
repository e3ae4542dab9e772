package exceptions;

/**
 * The token's header names another signing algorithm than the verifier's.
 */
public class AlgorithmMismatchException extends JwtException {

    public AlgorithmMismatchException(String message) {
        super(message, null);
    }
}
