package garnerel;

/**
 * A call of the profile web service that failed (written from its callers: the service client
 * wraps whatever went wrong, the profile details catch it).
 */
public class GarneRelException extends Exception {
    public GarneRelException(final Throwable cause) {
        super(cause);
    }
}
