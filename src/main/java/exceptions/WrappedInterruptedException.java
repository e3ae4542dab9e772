package exceptions;

/**
 * Final wrapper subtype; callers can tell it apart by type.
 */
public final class WrappedInterruptedException extends WrappedException {
    public WrappedInterruptedException(Exception e) {
        super(e);
    }
}
