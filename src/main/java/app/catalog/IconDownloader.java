/*
 * Downloads an app icon over HTTP and writes the response body to a file. The host taken from the
 * icon URL is used to build a client with the app-catalog trust strategy. A URL without a host
 * raises MobiControlException. A null response, an error status, an I/O failure or an HTTP client
 * failure is only logged and the method returns normally, so the call itself does not tell callers
 * whether a file was written.
 */
package app.catalog;

import app.http.HttpClient;
import app.http.HttpClientException;
import app.http.HttpResponse;

import app.download.HttpClientFactory;
import app.codec.UriParts;
import app.codec.UriPartsFactory;
import app.util2.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.ssl.TrustManagerStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IconDownloader {

    private final static Logger LOGGER = LoggerFactory.getLogger(IconDownloader.class);
    private static final TrustManagerStrategy TRUST_STRATEGY = TrustManagerStrategy.APP_CATALOG;

    private final HttpClientFactory connectionFactory;
    private final UriPartsFactory hostResolver;

    @Inject
    public IconDownloader(HttpClientFactory connectionFactory, UriPartsFactory hostResolver) {
        this.connectionFactory = connectionFactory;
        this.hostResolver = hostResolver;
    }

    /**
     * Try-with-resources closes both streams. The output file is opened, and so created or
     * truncated, before the null-stream check, so a null stream leaves an empty file at filePath.
     */
    private static void writeStreamToFile(String filePath, HttpResponse response) throws IOException {
        try (InputStream stream = response.openStream();
             OutputStream os = new FileOutputStream(new File(filePath))) {
            if (stream == null) {
                LOGGER.error("Failed to copy empty stream");
                return;
            }
            StreamUtils.copy(stream, os);
        }
    }

    public void downloadIcon(String iconUrl, String filePath) throws MobiControlException {
        final UriParts uriParts = hostResolver.create(iconUrl);

        String host = uriParts.getHost();
        if (host == null) {
            throw new MobiControlException("host is null");
        }
        final HttpClient connection = connectionFactory.createHttpClient(host, TRUST_STRATEGY);

        try {
            final HttpResponse response = connection.execute(iconUrl, null);

            if (response == null) {
                LOGGER.error("Unable to connect to web server to download icon");
                return;
            }

            // Non-success responses skip writing, so any existing file at filePath stays as it
            // was.
            if (!response.isSuccess()) {
                LOGGER.error("Web server returned error code when downloading icon: {}", response.getStatusCode());
                return;
            }
            writeStreamToFile(filePath, response);
        } catch (IOException e) {
            LOGGER.error("Failed while downloading Icon", e);
        } catch (HttpClientException e) {
            LOGGER.error("HTTP request exception", e);
        }
    }
}
