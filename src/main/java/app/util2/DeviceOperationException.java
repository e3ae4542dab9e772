/*
 * Checked exception for a failed device operation, carrying a message and optionally the
 * underlying cause.
 */
package app.util2;

public class DeviceOperationException extends Exception {

    public DeviceOperationException(final String message) {
        super(message);
    }

    public DeviceOperationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
