package app.download;

import app.http.HttpClient;
import app.http.UrlHttpClient;

import com.google.common.base.Optional;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import javax.inject.Inject;
import javax.net.ssl.SSLSocketFactory;

import net.quaritor.ssl.TrustManagerStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import proxy2.ProxyResolver;

/**
 * Class, which creates Url requests.
 */
public class UrlRequestFactory implements HttpClientFactory {
    /**
     * Resolving "/" against a URL drops its path and query, leaving the root.
     */
    private static final String PATH_SEPARATOR = "/";
    private static final Logger logger = LoggerFactory.getLogger(UrlRequestFactory.class);
    protected final SslSocketFactoryProvider sslSocketFactoryProvider;
    protected final ProxyResolver executor;

    @Inject
    protected UrlRequestFactory(final SslSocketFactoryProvider sslSocketFactoryProvider, final ProxyResolver executor) {
        this.executor = executor;
        this.sslSocketFactoryProvider = sslSocketFactoryProvider;
    }


    @Override
    public HttpClient createHttpClient(final String hostForTrustDecision, final TrustManagerStrategy trustManagerStrategy) {
        // An empty base url; the host is used only for the trust decision.
        return createAuthenticatedClient("", hostForTrustDecision, trustManagerStrategy);
    }

    @Override
    public HttpClient createAuthenticatedClient(final String url,
                                                final String hostForTrustDecision, final TrustManagerStrategy trustManagerStrategy) {

        // No factory means the client keeps its default connection setup and skips the
        // handshake-aware opener.
        final Optional<SSLSocketFactory> sslSocketFactory = sslSocketFactoryProvider.createSocketFactory(hostForTrustDecision, trustManagerStrategy);
        final UrlHttpClient httpClient;
        if (sslSocketFactory.isPresent()) {
            httpClient = new UrlHttpClient(url, new SslHandshakeAwareConnection(sslSocketFactory, executor));
        } else {
            httpClient = new UrlHttpClient(url);
        }
        // One random X-Request-ID per client, shared by all its requests.
        httpClient.addHeader("X-Request-ID", UUID.randomUUID().toString());
        return httpClient;
    }

    /**
     * Create http client for URL. This is the same as calling
     * {@link UrlRequestFactory#createAuthenticatedClient(String, String, TrustManagerStrategy)}
     * with first parameter being the root path of the URL
     *
     * @param urlForRequest      this URl will be used for trust decision as well as to create HttpClient by
     * @param trustManagerStrategy trust manager, to use when creating connections.
     * @return new http client
     */
    @Override
    public HttpClient createClientForUrl(final URL urlForRequest, final TrustManagerStrategy trustManagerStrategy) {
        String urlBase = urlForRequest.toString();
        try {
            final URL rootUrl = new URL(urlForRequest, PATH_SEPARATOR);
            urlBase = rootUrl.toString();
        } catch (MalformedURLException e) {
            logger.error("Malformed url exception.", e);
        }
        return createAuthenticatedClient(urlBase, urlForRequest.getHost(), trustManagerStrategy);
    }
}
