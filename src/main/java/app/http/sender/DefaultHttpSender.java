package app.http.sender;

import connection.DeviceInfo;

import app.http.HttpClientException;
import app.http.HttpResponse;
import app.http.HttpSender;
import app.http.RequestParameters;
import app.http.UrlHttpClient;
import http.ResponseHandler;

/**
 * The agent's {@link HttpSender} over {@link UrlHttpClient} (written from its callers): requests
 * go relative to a base URL (none: the URL as given) through the connection opener that decides
 * trust for the host, or the platform's default opener; the caller's thread waits for the reply,
 * which the handler then gets.
 */
public class DefaultHttpSender implements HttpSender {
    private final UrlHttpClient client;

    public DefaultHttpSender() {
        this.client = new UrlHttpClient("");
    }

    public DefaultHttpSender(final String baseUrl, final DeviceInfo opener) {
        this.client = new UrlHttpClient(baseUrl, opener);
    }

    @Override
    public void addHeader(final String name, final String value) {
        client.addHeader(name, value);
    }

    @Override
    public void get(final String url, final RequestParameters parameters, final ResponseHandler handler) {
        final HttpResponse response;
        try {
            response = client.get(url, parameters);
        } catch (HttpClientException e) {
            handler.onFailure(e);
            return;
        }
        if (response == null) {
            handler.onFailure(new HttpClientException("GET " + url + " got no reply"));
            return;
        }
        handler.handle(response);
    }
}
