/*
 * SharedDeviceException subtype, and each of its three constructors forwards a message, a cause,
 * or both unchanged.
 */
package app.shareddevice.errors;

public class ProcessingException extends SharedDeviceException {
    public ProcessingException(String message) {
        super(message);
    }

    public ProcessingException(Throwable cause) {
        super(cause);
    }

    public ProcessingException(String message, Throwable cause) {
        super(message, cause);
    }
}
