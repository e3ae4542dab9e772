package exceptions;

/**
 * Checked exception that keeps another exception as its cause.
 */
public class WrappedException extends Exception {
    public WrappedException(Exception e) {
        super(e);
    }
}
