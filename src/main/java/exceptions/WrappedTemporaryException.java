package exceptions;

/**
 * Final wrapper subtype; callers can tell it apart by type.
 */
public final class WrappedTemporaryException extends WrappedException {
    public WrappedTemporaryException(Exception e) {
        super(e);
    }
}
