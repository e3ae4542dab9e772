/*
 * Fetches app catalog JSON over HTTP and supplies two small helpers that the parser uses while
 * building entries. download takes the host from the URI and builds a client with the app-catalog
 * trust strategy. It returns the body only on a successful response, and turns a null response, a
 * 501 status, other error codes and HTTP client failures into exceptions. toAppType maps a type
 * string to an AppType with a consumer fallback, and parseScreenshotUrls turns the screenshot
 * array into strings.
 */
package app.catalog;

import app.http.HttpClient;
import app.http.HttpClientException;
import app.http.HttpResponse;

import app.download.HttpClientFactory;
import app.shareddevice.errors.SyncException;
import app.codec.UriParts;
import app.codec.UriPartsFactory;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.ssl.TrustManagerStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppCatalogDownloader {

    private final static Logger LOGGER = LoggerFactory.getLogger(AppCatalogDownloader.class);
    private static final TrustManagerStrategy TRUST_STRATEGY = TrustManagerStrategy.APP_CATALOG;

    private final HttpClientFactory connectionFactory;
    private final UriPartsFactory hostResolver;

    @Inject
    public AppCatalogDownloader(HttpClientFactory connectionFactory, UriPartsFactory hostResolver) {
        this.connectionFactory = connectionFactory;
        this.hostResolver = hostResolver;
    }

    /**
     * Any string that AppType.fromString cannot map is logged and treated as a consumer app
     * instead of failing the entry, so every parsed app gets a type.
     */
    AppType toAppType(String type) {
        final AppType appType = AppType.fromString(type);
        if (appType != null) {
            return appType;
        }
        LOGGER.error("Unsupported type {}", type);
        return AppType.APP_TYPE_CONSUMER;
    }

    public String download(String uri) throws MobiControlException {
        final UriParts uriParts = hostResolver.create(uri);

        String host = uriParts.getHost();
        // The HTTP client is created per host, so a URI that yields no host is rejected before any
        // connection is attempted.
        if (host == null) {
            throw new MobiControlException("host is null");
        }

        final HttpClient connection = connectionFactory.createHttpClient(host, TRUST_STRATEGY);

        LOGGER.debug("Connecting to: {}", uri);
        try {
            final long startDownload = System.currentTimeMillis();
            HttpResponse response = connection.execute(uri, null);

            final long endDownload = System.currentTimeMillis();
            final long timeToDLJson = (endDownload - startDownload);
            LOGGER.debug("Total Network Transfer Time: {}ms", timeToDLJson);

            if (response == null) {
                throw new AppCatalogException("Unable to connect to web server to download JSON object");
            }

            if (response.isSuccess()) {
                return response.getBody();
            }
            // A 501 is raised as SyncException rather than AppCatalogException; the parser catches
            // SyncException on its own and only logs it, so this status ends in an empty or null
            // result upstream rather than an error.
            if (response.getStatusCode() == 501) {
                throw new SyncException(response.getErrorMessage());
            }
            throw new AppCatalogException(String.format("Web server returned error code when downloading JSON object: %d", response.getStatusCode()));
        } catch (HttpClientException e) {
            throw new AppCatalogException("HTTP request exception", e);
        }
    }

    List<String> parseScreenshotUrls(final JsonObject appObj) {
        final JsonElement appScreenUrlsJSon = appObj.get("ScreenshotURLs");

        Iterable<JsonElement> iterable = Collections.emptyList();

        // An absent, JSON null or non-array value leaves the empty iterable in place, so the
        // result is an empty list.
        if ((appScreenUrlsJSon != null && !appScreenUrlsJSon.isJsonNull() && appScreenUrlsJSon.isJsonArray())) {
            iterable = appScreenUrlsJSon.getAsJsonArray();
        }

        final List<String> screenUrls = new ArrayList<>();
        for (final JsonElement screenUrlJson : iterable) {
            // JSON null elements become empty strings, so the list keeps one entry per array slot;
            // for example ["a.png", null] yields ["a.png", ""].
            final String screenUrl = (screenUrlJson.isJsonNull()) ? "" : screenUrlJson.getAsString();
            screenUrls.add(screenUrl);
        }
        return screenUrls;
    }
}
