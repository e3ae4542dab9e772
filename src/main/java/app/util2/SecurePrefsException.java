/*
 * Checked exception for preference store setup failures, with an optional underlying cause.
 */
package app.util2;

public final class SecurePrefsException extends Exception {
	public SecurePrefsException(String message) {
		super(message);
	}

	public SecurePrefsException(String message, Throwable e) {
		super(message, e);
	}
}
