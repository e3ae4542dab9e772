/*
 * SharedDeviceException subtype, and each of its three constructors forwards a message, a cause,
 * or both unchanged.
 */
package app.shareddevice.errors;

public class StorageException extends SharedDeviceException {
    public StorageException(String message) {
        super(message);
    }

    public StorageException(Throwable cause) {
        super(cause);
    }

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
