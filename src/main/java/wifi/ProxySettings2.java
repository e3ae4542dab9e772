package wifi;

import app.util2.Preconditions2;

/**
 * Immutable proxy host and port.
 */
public final class ProxySettings2 {
    private final String host;
    private final int port;

    private ProxySettings2( final String host, final int port ) {
        this.host = host;
        this.port = port;
    }

    /**
     * Returns empty setting.
     *
     * @return an empty setting
     */
    public static ProxySettings2 empty() {
        // Recognised by isEmpty through its zero port, not through its host.
        return new ProxySettings2( "", 0 );
    }

    /**
     * Creates a settings instance.
     *
     * @param host the host
     * @param port the port
     * @return the instance
     */
    public static ProxySettings2 of( final String host, final int port ) {
        // Rejects a null or empty host and any port of zero or below. Only positivity is checked,
        // with no upper bound.
        Preconditions2.checkNotEmpty( host, "host parameter can't be null or empty." );
        Preconditions2.checkArgument( port > 0, "port should be greater than zero" );
        return new ProxySettings2( host, port );
    }

    /**
     * Returns host settings.
     *
     * @return proxy host
     */
    public String getHost() {
        return host;
    }

    /**
     * Returns port settings.
     *
     * @return proxy port
     */
    public int getPort() {
        return port;
    }

    public boolean isEmpty() {
        // A null host or a zero port counts as empty; instances from of never satisfy either.
        return host == null || port == 0 ;
    }

    @Override
    public String toString() {
        return "ProxySettings{" +
                "host='" + host + '\'' +
                ", port=" + port +
                '}';
    }
}
