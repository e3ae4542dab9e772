package app.http;

/**
 * Sends requests to one server (its base URL); the paths given are resolved against it.
 */
public interface HttpClient {
    /** A header sent with every request of this client. */
    void addHeader(String name, String value);

    /** Both the connect and the read timeout. */
    void setTimeoutMillis(int millis);

    void setConnectTimeout(int millis);

    void setReadTimeout(int millis);

    int getConnectTimeout();

    int getReadTimeout();

    default void setConnectionTimeout(int millis) {
        setConnectTimeout(millis);
    }

    /**
     * GET of the path with the parameters as its query (null for none). Null when the request
     * failed and the connection opener let the failure pass.
     */
    HttpResponse get(String path, RequestParameters parameters) throws HttpClientException;

    /** POST of the body, of the given content type, to the path. */
    HttpResponse post(String path, String contentType, byte[] body) throws HttpClientException;

    /** POST of the parameters as a form (application/x-www-form-urlencoded) to the path. */
    default HttpResponse post(String path, RequestParameters form) throws HttpClientException {
        return post(path, "application/x-www-form-urlencoded", form.toQueryString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    default HttpResponse execute(String path, RequestParameters parameters) throws HttpClientException {
        return get(path, parameters);
    }

    default HttpResponse sendRequest(String path, RequestParameters parameters) throws HttpClientException {
        return get(path, parameters);
    }
}
