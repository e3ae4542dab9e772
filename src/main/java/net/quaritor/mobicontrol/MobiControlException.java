package net.quaritor.mobicontrol;

/**
 * The agent's checked exception; the parts' own failures extend it.
 */
public class MobiControlException extends Exception {
    public MobiControlException() {
    }

    public MobiControlException(final String message) {
        super(message);
    }

    public MobiControlException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public MobiControlException(final Throwable cause) {
        super(cause);
    }
}
