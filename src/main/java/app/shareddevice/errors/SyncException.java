/*
 * SharedDeviceException subtype taking a message, with or without a cause, forwarded to the
 * parent.
 */
package app.shareddevice.errors;

public class SyncException extends SharedDeviceException {
    public SyncException(String message) {
        super(message);
    }

    public SyncException(String message, Throwable cause) {
        super(message, cause);
    }
}
