package app.credentials;

/**
 * A credential request that failed, with the type of its failure (written from its one subclass,
 * {@link NoCredentialException}, which passes the type and its message).
 */
public abstract class CredentialException extends Exception {
    private final String type;

    protected CredentialException(final String type, final CharSequence errorMessage) {
        super(errorMessage == null ? null : errorMessage.toString());
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
