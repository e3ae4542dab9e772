/*
 * Checked exception with an optional detail message and no extra fields.
 */
package errors2;

public class GenericException extends Exception {

    public GenericException() {
    }

    public GenericException(String detailMessage) {
        super(detailMessage);
    }
}
