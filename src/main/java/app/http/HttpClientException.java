package app.http;

/**
 * A failed HTTP exchange: the connection, the TLS handshake or the transfer failed; the cause
 * says which. A response with an error status is no exception.
 */
public class HttpClientException extends Exception {

    public HttpClientException(final String message) {
        super(message);
    }

    public HttpClientException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public HttpClientException(final Throwable cause) {
        super(cause);
    }
}
