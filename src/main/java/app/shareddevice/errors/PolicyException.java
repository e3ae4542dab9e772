/*
 * SharedDeviceException subtype taking a message, with or without a cause, forwarded to the
 * parent.
 */
package app.shareddevice.errors;

public class PolicyException extends SharedDeviceException {
    public PolicyException(String message) {
        super(message);
    }

    public PolicyException(String message, Throwable cause) {
        super(message, cause);
    }
}
