package app.network;

import java.io.IOException;

/**
 * A request that failed on the network (no connection, a refused or broken exchange); ErrorMapper
 * wraps an HTTP failure's cause in it.
 */
public class NetworkException extends IOException {
    public NetworkException(Throwable cause) {
        super(cause);
    }
}
