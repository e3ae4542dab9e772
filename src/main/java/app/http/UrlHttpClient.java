package app.http;

import connection.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An {@link HttpClient} on {@link HttpURLConnection}: each request opens a connection through the
 * opener, sends the client's headers and reads the whole answer.
 */
public class UrlHttpClient implements HttpClient {
    private static final int DEFAULT_TIMEOUT_MILLIS = 30000;

    private final String baseUrl;
    private final DeviceInfo opener;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private int connectTimeout = DEFAULT_TIMEOUT_MILLIS;
    private int readTimeout = DEFAULT_TIMEOUT_MILLIS;

    public UrlHttpClient(String baseUrl) {
        this(baseUrl, new DeviceInfo());
    }

    public UrlHttpClient(String baseUrl, DeviceInfo opener) {
        this.baseUrl = baseUrl == null ? "" : baseUrl;
        this.opener = opener;
    }

    @Override
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public void setTimeoutMillis(int millis) {
        connectTimeout = millis;
        readTimeout = millis;
    }

    @Override
    public void setConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    @Override
    public void setReadTimeout(int millis) {
        readTimeout = millis;
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public int getReadTimeout() {
        return readTimeout;
    }

    /** The base URL and the path joined with one '/' between them. */
    String resolve(String path) {
        if (path == null || path.isEmpty()) {
            return baseUrl;
        }
        if (baseUrl.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        if (baseUrl.endsWith("/") && path.startsWith("/")) {
            return baseUrl + path.substring(1);
        }
        if (!baseUrl.endsWith("/") && !path.startsWith("/")) {
            return baseUrl + "/" + path;
        }
        return baseUrl + path;
    }

    @Override
    public HttpResponse get(String path, RequestParameters parameters) throws HttpClientException {
        String url = resolve(path);
        if (parameters != null && !parameters.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + parameters.toQueryString();
        }
        return send("GET", url, null, null);
    }

    @Override
    public HttpResponse post(String path, String contentType, byte[] body) throws HttpClientException {
        return send("POST", resolve(path), contentType, body);
    }

    private HttpResponse send(String method, String url, String contentType, byte[] body) throws HttpClientException {
        while (true) {
            try {
                return exchange(method, url, contentType, body);
            } catch (IOException e) {
                if (!opener.handleException(new HttpClientException(method + " " + url + " failed", e))) {
                    return null;
                }
            }
        }
    }

    private HttpResponse exchange(String method, String url, String contentType, byte[] body) throws IOException {
        final HttpURLConnection connection = opener.openConnection2(url);
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                try (OutputStream out = opener.openOutputStream(connection)) {
                    out.write(body);
                }
            }
            final int status = connection.getResponseCode();
            final InputStream stream = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(status, connection.getResponseMessage(), connection.getHeaderFields(), readAll(stream),
                    connection.getURL().toString());
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        if (stream == null) {
            return new byte[0];
        }
        try (InputStream in = stream) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
