/*
 * Checked exception carrying a message and, optionally, the underlying cause.
 */
package device.control;

public class ResetException extends Exception {

    public ResetException(String message) {
        super(message);
    }

    public ResetException(String message, Throwable cause) {
        super(message, cause);
    }
}
