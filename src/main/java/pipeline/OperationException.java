package pipeline;

/**
 * A kickoff operation that could not be created from its staging configuration; the factory falls
 * back to the operation that reports no version.
 */
public class OperationException extends Exception {

    public OperationException(String message) {
        super(message);
    }

    public OperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
