package connection;

import app.http.HttpClientException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the connections of an {@link app.http.UrlHttpClient} and decides what a failed request
 * becomes. This one opens plain connections and lets a failure pass (the request gives no
 * response); subclasses add TLS, proxies, or throw.
 */
public class DeviceInfo {
    private static final Logger LOG = LoggerFactory.getLogger(DeviceInfo.class);

    public HttpURLConnection openConnection2(final String serverUrl) throws IOException {
        return (HttpURLConnection) new URL(serverUrl).openConnection();
    }

    public OutputStream openOutputStream(final HttpURLConnection connection) throws IOException {
        return connection.getOutputStream();
    }

    /**
     * True when the failure is handled here and the request should be sent again; false when the
     * request ends without a response. Throws to hand the failure to the caller.
     */
    public boolean handleException(final HttpClientException exception) throws HttpClientException {
        LOG.warn("Request failed", exception);
        return false;
    }
}
