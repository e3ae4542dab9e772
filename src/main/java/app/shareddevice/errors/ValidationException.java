/*
 * Final SharedDeviceException subtype that takes only a message and cannot be subclassed.
 */
package app.shareddevice.errors;

public final class ValidationException extends SharedDeviceException {
    public ValidationException(String message) {
        super(message);
    }
}
