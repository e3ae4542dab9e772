package app.agent;

/**
 * Connection lifecycle contract; each call reports its outcome as a boolean.
 */
public interface ServerConnection {
    boolean connect(boolean forceConnect);

    boolean isConnected();

    boolean isAvailable();

    boolean disconnect();
}
