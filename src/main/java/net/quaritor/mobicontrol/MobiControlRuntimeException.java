package net.quaritor.mobicontrol;

/**
 * The agent's unchecked exception.
 */
public class MobiControlRuntimeException extends RuntimeException {
    public MobiControlRuntimeException() {
    }

    public MobiControlRuntimeException(final String message) {
        super(message);
    }

    public MobiControlRuntimeException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public MobiControlRuntimeException(final Throwable cause) {
        super(cause);
    }
}
