package net.quaritor.ssl;

import javax.net.ssl.SSLContext;

/**
 * Makes the TLS context of a connection to one server, trusting it the way the strategy says.
 */
public interface SslContextFactory {

    SSLContext getContext(String serverHostName, TrustManagerStrategy trustStrategy) throws SslContextFactoryException;
}
