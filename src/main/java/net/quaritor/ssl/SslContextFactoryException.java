package net.quaritor.ssl;

/**
 * A TLS context for a server could not be made.
 */
public class SslContextFactoryException extends Exception {

    public SslContextFactoryException(Throwable cause) {
        super(cause);
    }
}
