package apn;

/**
 * The device's APN manager can't list the APNs.
 */
public class ApnListNotSupportedException extends ApnException {
    public ApnListNotSupportedException(final String message) {
        super(message);
    }
}
