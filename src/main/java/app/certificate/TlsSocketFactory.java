/*
 * SSLSocketFactory that passes every socket and cipher-suite call to a delegate factory. The
 * delegate is built on first use from a TLS SSLContext that uses the supplied trust manager, then
 * created once under the instance lock and cached. If the context cannot be created or
 * initialised, the delegate falls back to HttpsURLConnection's default factory, which does not use
 * the supplied trust manager, and that fallback is cached too.
 */
package app.certificate;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(TlsSocketFactory.class);

    private final X509TrustManager trustManager;
    /**
     * Null until the first getDelegate call, and read and written only inside that synchronized
     * method.
     */
    private SSLSocketFactory delegate;

    public TlsSocketFactory(final X509TrustManager trustManager) {
        super();

        this.trustManager = trustManager;
    }

    private synchronized SSLSocketFactory getDelegate() {
        if (this.delegate == null) {
            this.delegate = createDelegate();
        }

        return this.delegate;
    }

    private SSLSocketFactory createDelegate() {
        SSLSocketFactory result = null;

        try {
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // Sockets from this context check server certificates with the supplied trust manager.
            sslContext.init(null, new TrustManager[]{this.trustManager}, new SecureRandom());
            result = sslContext.getSocketFactory();
        } catch (final NoSuchAlgorithmException e) {
            LOGGER.debug("No provider supports an implementation for the TLS protocol", e);
        } catch (final KeyManagementException e) {
            LOGGER.debug("Failed to initialize the SSL context", e);
        }

        // Failures are only logged at debug level, so callers still get sockets, but without the
        // supplied trust manager.
        if (result == null) {
            result = HttpsURLConnection.getDefaultSSLSocketFactory();
        }

        return result;
    }

    /**
     * Each override forwards its arguments unchanged, and whichever runs first triggers the
     * creation of the delegate.
     */
    @Override
    public Socket createSocket(final Socket s, final String host, final int port, final boolean autoClose)
            throws IOException {
        return getDelegate().createSocket(s, host, port, autoClose);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return getDelegate().getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return getDelegate().getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return getDelegate().createSocket();
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        return getDelegate().createSocket(host, port);
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort)
            throws IOException {
        return getDelegate().createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        return getDelegate().createSocket(host, port);
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port,
                               final InetAddress localAddress, final int localPort) throws IOException {
        return getDelegate().createSocket(address, port, localAddress, localPort);
    }
}
