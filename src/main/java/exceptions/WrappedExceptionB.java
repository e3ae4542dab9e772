package exceptions;

/**
 * Subtype of WrappedException, so a catch of the base type also catches it.
 */
public final class WrappedExceptionB extends WrappedException {
    public WrappedExceptionB(Exception e) {
        super(e);
    }
}
