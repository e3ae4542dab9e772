package exceptions;

/**
 * Subtype of WrappedException, so a catch of the base type also catches it.
 */
public final class WrappedExceptionC extends WrappedException {
    public WrappedExceptionC(Exception e) {
        super(e);
    }
}
