package app.download;

import com.google.common.base.Optional;

import javax.inject.Inject;
import javax.net.ssl.SSLSocketFactory;

import net.quaritor.ssl.SslContextFactory;
import net.quaritor.ssl.SslContextFactoryException;
import net.quaritor.ssl.TrustManagerStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The socket factory of an HTTPS request to one host: its TLS context trusts that host's chain
 * under the given strategy; absent when no context can be made.
 */
public class SslSocketFactoryProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(SslSocketFactoryProvider.class);

    private final SslContextFactory sslContextFactory;

    @Inject
    public SslSocketFactoryProvider(final SslContextFactory sslContextFactory) {
        this.sslContextFactory = sslContextFactory;
    }

    public Optional<SSLSocketFactory> createSocketFactory(final String host, final TrustManagerStrategy strategy) {
        try {
            return Optional.of(sslContextFactory.getContext(host, strategy).getSocketFactory());
        } catch (SslContextFactoryException e) {
            LOGGER.error("No TLS context for {}", host, e);
            return Optional.absent();
        }
    }
}
