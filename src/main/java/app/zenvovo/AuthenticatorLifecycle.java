package app.zenvovo;

/**
 * Brings up the authenticator that native (non-Azure) shared device users sign in with:
 * {@link #initialize()} connects to it in the background where it is installed, {@link #start()}
 * opens it for the user to sign in.
 */
public interface AuthenticatorLifecycle {

    void initialize();

    void start() throws ZenvovoException;
}
