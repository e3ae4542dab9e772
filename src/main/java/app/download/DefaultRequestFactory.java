/*
 * Builds an HttpSender for each request. It asks SslSocketFactoryProvider for a socket factory
 * matched to the host and trust strategy. When one is present, it is wrapped in an
 * SslHandshakeAwareConnection together with the ProxyResolver; otherwise a plain DefaultHttpSender
 * is used. Every sender it returns carries an X-Request-ID header.
 */
package app.download;

import app.http.HttpSender;

import app.http.sender.DefaultHttpSender;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.UUID;

import javax.net.ssl.SSLSocketFactory;

import net.quaritor.ssl.TrustManagerStrategy;

import proxy2.ProxyResolver;

/**
 * Factory, which creates Default http requests.
 */
public class DefaultRequestFactory implements RequestFactory {
    private final ProxyResolver requestFactoryDependency;
    private final SslSocketFactoryProvider sslSocketFactoryProvider;

    @Inject
    public DefaultRequestFactory(
            final ProxyResolver requestFactoryDependency,
            final SslSocketFactoryProvider sslSocketFactoryProvider) {

        this.sslSocketFactoryProvider = sslSocketFactoryProvider;
        this.requestFactoryDependency = requestFactoryDependency;
    }


    @Override
    public HttpSender createRequest(final String hostForTrustDecision,
                                    final TrustManagerStrategy trustManagerStrategy) {
        final Optional<SSLSocketFactory> sslSocketFactory = sslSocketFactoryProvider.createSocketFactory(hostForTrustDecision, trustManagerStrategy);
        final DefaultHttpSender httpClient;
        if (sslSocketFactory.isPresent()) {
            // The opener receives the Optional itself, not its unwrapped value, and the field
            // named requestFactoryDependency is the ProxyResolver handed to it.
            httpClient = new DefaultHttpSender("", new SslHandshakeAwareConnection(sslSocketFactory, requestFactoryDependency));
        } else {
            httpClient = new DefaultHttpSender();
        }
        // A new random UUID is generated on each call, so each returned sender carries its own
        // request id.
        httpClient.addHeader("X-Request-ID", UUID.randomUUID().toString());
        return httpClient;
    }
}
