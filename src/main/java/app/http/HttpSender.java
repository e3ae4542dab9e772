package app.http;

import http.ResponseHandler;

/**
 * Sends a request and hands its reply to a handler (written from its callers:
 * {@code app.download.DefaultRequestFactory} makes one per request, with the trust decision for
 * its host and a request id header).
 */
public interface HttpSender {
    void addHeader(String name, String value);

    void get(String url, RequestParameters parameters, ResponseHandler handler);
}
