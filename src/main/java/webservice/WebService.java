package webservice;

import com.google.inject.Inject;

import app.http.HttpClientException;
import app.http.HttpResponse;
import app.http.UrlHttpClient;

/**
 * Calls the deployment server's web services (written from its callers, the profile web
 * service's client): a serialized request is posted as XML to the method's URL. {@link #post}
 * answers the reply's body, null when the call brought no successful reply; {@link #postAsync}
 * answers the reply itself, for a response handler to judge, null when no reply came.
 */
public class WebService {
    static final String CONTENT_TYPE = "text/xml; charset=utf-8";

    @Inject
    public WebService() {
    }

    public byte[] post(final String url, final byte[] request) throws WebServiceException {
        final HttpResponse response = postAsync(url, request);
        if (response == null || !response.isSuccess()) {
            return null;
        }
        return response.getBodyBytes();
    }

    public HttpResponse postAsync(final String url, final byte[] request) throws WebServiceException {
        try {
            return new UrlHttpClient("").post(url, CONTENT_TYPE, request);
        } catch (HttpClientException e) {
            throw new WebServiceException("POST " + url + " failed", e);
        }
    }
}
