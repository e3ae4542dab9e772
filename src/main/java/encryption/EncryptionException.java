/*
 * Checked exception raised by storage encryption operations, carrying a message, a cause, or both.
 */
package encryption;

public class EncryptionException extends Exception {

    public EncryptionException(String msg) {
        super(msg);
    }

    public EncryptionException(String message, Throwable cause) {
        super(message, cause);
    }

    public EncryptionException(Throwable cause) {
        super(cause);
    }
}
