package app.zenvovo;

/**
 * A connection to an authenticator app's identity service, by the authenticator's code.
 */
public interface ZenvovoConnection {

    void connect();

    void disconnect();
}
