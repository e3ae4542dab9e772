package app.download;

import com.google.inject.ImplementedBy;

import app.http.HttpClient;

import java.net.URL;

import net.quaritor.ssl.TrustManagerStrategy;

/**
 * Makes the HTTP clients that talk to a server, trusting its certificate as the strategy says.
 * No module binds it: its one implementation, {@link UrlRequestFactory}, serves.
 */
@ImplementedBy(UrlRequestFactory.class)
public interface HttpClientFactory {
    /** A client with no base URL; requests give full URLs. The host decides the trust. */
    HttpClient createHttpClient(String hostForTrustDecision, TrustManagerStrategy trustManagerStrategy);

    /** A client whose requests go to paths under the URL. */
    HttpClient createAuthenticatedClient(String url, String hostForTrustDecision, TrustManagerStrategy trustManagerStrategy);

    /** A client for the root of the URL's server, trusting it by the URL's host. */
    HttpClient createClientForUrl(URL urlForRequest, TrustManagerStrategy trustManagerStrategy);

    /** A client for paths under the base URL, trusting it by the base URL's host. */
    default HttpClient getSynchronousClientWithBaseUrl(String baseUrl, TrustManagerStrategy trustManagerStrategy) {
        String host = baseUrl;
        try {
            host = new URL(baseUrl).getHost();
        } catch (java.net.MalformedURLException e) {
            // a base URL that does not parse is passed on as its own host
        }
        return createAuthenticatedClient(baseUrl, host, trustManagerStrategy);
    }

    /** A client for the root of the URL's server (requests give the URL's path and query). */
    default HttpClient getSynchronousClientWithBaseUrl(URL baseUrl, TrustManagerStrategy trustManagerStrategy) {
        return createClientForUrl(baseUrl, trustManagerStrategy);
    }
}
