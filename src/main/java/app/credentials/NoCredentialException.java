/*
 * Signals that no credential is available. It always carries a fixed type string matching the
 * platform's no-credential error type. The message is optional, and omitting it passes null.
 */
package app.credentials;

/**
 * Exception indicating that no credential available.
 */
public final class NoCredentialException extends CredentialException {

    public static final String TYPE_FRAMEWORK_TYPE_NO_CREDENTIAL = "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL";

    public NoCredentialException(final CharSequence errorMessage) {
        super(TYPE_FRAMEWORK_TYPE_NO_CREDENTIAL, errorMessage);
    }

    public NoCredentialException() {
        this(null);
    }

    public static final Companion Companion = new Companion();

    /**
     * Empty companion object.
     */
    public static final class Companion {
        private Companion() {
            // no-op, empty
        }
    }
}
