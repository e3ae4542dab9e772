/*
 * IOException that carries the HTTP status code of a failed request. Every constructor ends in the
 * three-argument one, which appends ", status code: N" to the message; for example, status 404
 * alone yields "Http request failed, status code: 404".
 */
package app.options;

import java.io.IOException;

/** Class for exceptions thrown when making HTTP requests. */
public final class HttpRequestException extends IOException {
    private static final long serialVersionUID = 1L;
    /**
     * Status stored when only a message is given.
     */
    public static final int UNKNOWN = -1;

    private final int statusCode;

    public HttpRequestException(final int statusCode) {
        this("Http request failed", statusCode);
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Deprecated
    public HttpRequestException(final String message) {
        this(message, UNKNOWN);
    }

    public HttpRequestException(final String message, final int statusCode) {
        this(message, statusCode, null);
    }

    public HttpRequestException(final String message, final int statusCode,
                                final Throwable cause) {
        super(message + ", status code: " + statusCode, cause);
        this.statusCode = statusCode;
    }
}
