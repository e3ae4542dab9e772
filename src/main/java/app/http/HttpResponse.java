package app.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A server's answer to one request: the status, the headers and the whole body.
 */
public class HttpResponse {
    private final int statusCode;
    private final String statusLine;
    private final Map<String, List<String>> headers;
    private final byte[] body;
    private final String url;

    public HttpResponse(int statusCode, String statusLine, Map<String, List<String>> headers, byte[] body) {
        this(statusCode, statusLine, headers, body, null);
    }

    /** An answer from the given URL (where the request ended, after the redirects it followed). */
    public HttpResponse(int statusCode, String statusLine, Map<String, List<String>> headers, byte[] body, String url) {
        this.statusCode = statusCode;
        this.statusLine = statusLine;
        this.headers = headers == null ? Collections.emptyMap() : headers;
        this.body = body == null ? new byte[0] : body;
        this.url = url;
    }

    /** The URL that answered; null when not known. */
    public String getUrl() {
        return url;
    }

    /** The first Location header; null when there is none. */
    public String getLocationHeader() {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if ("Location".equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty()) {
                return header.getValue().get(0);
            }
        }
        return null;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** The reason phrase of the status line, such as "Not Found". */
    public String getStatusLine() {
        return statusLine;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    /** The body as UTF-8 text. */
    public String getBody() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as text; empty when the answer has none. */
    public String getContent() {
        return getBody();
    }

    public byte[] getBodyBytes() {
        return body.clone();
    }

    public boolean hasBody() {
        return body.length > 0;
    }

    public InputStream openStream() {
        return new ByteArrayInputStream(body);
    }

    /** A 2xx status. */
    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }

    /** What went wrong: the body the server sent with the error, else the reason phrase. */
    public String getErrorMessage() {
        return hasBody() ? getBody() : statusLine;
    }
}
