package serialization;

/**
 * A payload that could not be written or read (written from its callers, the profile web
 * service's client).
 */
public class SerializerException extends Exception {
    public SerializerException(final String message) {
        super(message);
    }

    public SerializerException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
