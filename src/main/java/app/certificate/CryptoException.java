/*
 * Checked exception for crypto failures, built from a message, a cause, or both.
 */
package app.certificate;

public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(Throwable t) {
        super(t);
    }

    public CryptoException(String s, Throwable t) {
        super(s, t);
    }
}
