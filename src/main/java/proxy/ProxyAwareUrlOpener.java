/*
 * Opens HttpURLConnections for server URLs after first installing a JVM-wide default ProxySelector
 * built from the resolved proxy settings. openConnection2 runs installProxySelector on every call
 * and then opens the URL. When an SSL socket factory was injected and the connection is HTTPS, it
 * applies that factory. Settings from resolveSettingsProxy take precedence over resolveProxy, and
 * with neither present the existing default selector stays as it was.
 */
package proxy;

import connection.DeviceInfo;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import proxy2.ProxyResolver;
import proxy2.ProxySettings;

/**
 * Opens HTTP connections, using the SSL socket factory and the proxy from {@link ProxyResolver} when present.
 */
@SuppressWarnings("NullableProblems")
public class ProxyAwareUrlOpener extends DeviceInfo {

    private static final Logger LOG = LoggerFactory.getLogger(ProxyAwareUrlOpener.class);

    private final Optional<SSLSocketFactory> sslSocketFactory;
    private final ProxyResolver proxyProvider;

    @Inject
    public ProxyAwareUrlOpener(Optional<SSLSocketFactory> sslSocketFactory,
                               ProxyResolver proxyProvider) {
        this.sslSocketFactory = sslSocketFactory;
        this.proxyProvider = proxyProvider;
    }

    static Logger getLogger() {
        return LOG;
    }

    private static Proxy createProxy(final ProxySettings settings) {
        // The settings' type is mapped to a java.net.Proxy.Type and combined with the settings'
        // socket address.
        return new Proxy(settings.getType().getType(), settings.getAddress());
    }

    private static HttpURLConnection openPlainConnection(String serverUrl) throws IOException {
        // Precondition: the URL must use an HTTP-based scheme, because the opened connection is
        // cast to HttpURLConnection.
        return (HttpURLConnection) new URL(serverUrl).openConnection();
    }

    private Optional<ProxySettings> findProxyConfig() {
        // Both resolvers are called each time; the first result is used when present, otherwise
        // the second.
        return proxyProvider.resolveSettingsProxy().or(proxyProvider.resolveProxy());
    }

    private HttpURLConnection openConnectionWithSsl(String serverUrl) throws IOException {
        final HttpURLConnection connection = openPlainConnection(serverUrl);

        // Plain http connections skip the factory and are returned as opened.
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory.get());
        }

        return connection;
    }

    /**
     * Sets up proxy to be used by the HTTP client.
     */
    private void installProxySelector() {
        final Optional<ProxySettings> config = findProxyConfig();
        if (!config.isPresent()) {
            // Returning here keeps whatever selector was set before, including one installed by an
            // earlier call.
            return;
        }

        final Proxy proxy = createProxy(config.get());
        final ProxySelector proxySelector = new ProxySelector() {

            @Override
            public void connectFailed(final URI uri, final SocketAddress socketAddress, final IOException exception) {
                // The URI is logged only when debug logging is on, although both branches log at
                // error level.
                if (getLogger().isDebugEnabled()) {
                    getLogger().error("Connection to proxy server failed! URI: {}", uri);
                } else {
                    getLogger().error("Connection to proxy server failed!");
                }
            }

            @Override
            @SuppressWarnings("OptionalGetWithoutIsPresent") // isPresent check not going to change in a moment
            public List<Proxy> select(final URI uri) {
                // Excluded hosts connect directly; every other URI gets the single resolved proxy.
                return Collections.singletonList(config.get().isHostExcluded(uri.getHost()) ? Proxy.NO_PROXY : proxy);
            }
        };

        // setDefault is process-wide, so this selector also applies to other connections that use
        // the default ProxySelector.
        ProxySelector.setDefault(proxySelector);
    }

    @Override
    public HttpURLConnection openConnection2(final String serverUrl) throws IOException {
        // The selector is installed before opening so the new connection uses the current proxy
        // settings.
        installProxySelector();

        if (sslSocketFactory.isPresent()) {
            return openConnectionWithSsl(serverUrl);
        }

        return openPlainConnection(serverUrl);
    }

}
