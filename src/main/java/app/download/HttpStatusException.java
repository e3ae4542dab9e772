package app.download;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A server answered with a status the caller can't use: the message the server gave, its headers
 * and the status code.
 */
public class HttpStatusException extends HttpException {
    private final Map<String, List<String>> headers;
    private final int httpStatusCode;

    public HttpStatusException(String message, Map<String, List<String>> headers, int httpStatusCode) {
        super(message);
        this.headers = headers == null ? Collections.emptyMap() : headers;
        this.httpStatusCode = httpStatusCode;
    }

    /** The discovery managers pass the status code before the headers. */
    public HttpStatusException(String message, int httpStatusCode, Map<String, List<String>> headers) {
        this(message, headers, httpStatusCode);
    }

    /** The restful enrolment passes the status line (its reason phrase) with the code; it joins the message. */
    public HttpStatusException(String message, String statusLine, int httpStatusCode) {
        this(statusLine == null || statusLine.isEmpty() ? message : message + " (" + httpStatusCode + " " + statusLine + ")",
                Collections.emptyMap(), httpStatusCode);
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }
}
