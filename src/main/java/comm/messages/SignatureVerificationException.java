package comm.messages;

public final class SignatureVerificationException extends SecurityException {
    public SignatureVerificationException(final String message) {
        super(message);
    }

    public SignatureVerificationException(final Throwable cause) {
        super(cause);
    }
}
