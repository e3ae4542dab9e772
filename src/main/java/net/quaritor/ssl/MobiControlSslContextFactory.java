/*
 * Builds a new TLS SSLContext for each request. Trust comes from a single trust manager that
 * TlsTrustManagerProvider supplies for the given host and strategy, and a fresh SecureRandom is
 * created each time. Client key managers come from ClientCertificateManager, except under the
 * PERMISSIVE strategy. The two checked exceptions from context creation and initialisation are
 * both wrapped in SslContextFactoryException.
 */
package net.quaritor.ssl;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import app.certificate.ClientCertificateManager;
import trust.TlsTrustManagerProvider;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

@Singleton
public class MobiControlSslContextFactory implements SslContextFactory {
    private final TlsTrustManagerProvider tlsTrustManagerProvider;
    private final ClientCertificateManager clientCertificateStorage;

    @Inject
    public MobiControlSslContextFactory(final TlsTrustManagerProvider tlsTrustManagerProvider,
                                        final ClientCertificateManager clientCertificateStorage) {
        this.tlsTrustManagerProvider = tlsTrustManagerProvider;
        this.clientCertificateStorage = clientCertificateStorage;
    }

    @Override
    public SSLContext getContext(final String serverHostName, final TrustManagerStrategy trustStrategy) throws SslContextFactoryException {
        final SSLContext context;
        try {
            // A new context on every call means each host and strategy pair gets its own trust
            // manager instance.
            context = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            throw new SslContextFactoryException(e);
        }
        try {
            context.init(
                    trustStrategy == TrustManagerStrategy.PERMISSIVE ? null : clientCertificateStorage.getKeyManagers(),
                    new TrustManager[]{tlsTrustManagerProvider.getTrustManager(serverHostName, trustStrategy)},
                    new SecureRandom());
        } catch (KeyManagementException e) {
            throw new SslContextFactoryException(e);
        }
        return context;
    }
}
