/*
 * Fetches the T&C status over an HTTP GET and reports it through a TcStatusCallback. The request
 * is built for the URL's host with the unified trust strategy. The nested handler parses a 200
 * response into a heading and a link; any other status goes to onError.
 */
package terms.conditions;

import android.net.Uri;

import app.http.HttpResponse;
import http.ResponseHandler;

import app.download.DefaultRequestFactory;
import app.util2.TcResponseParser;

import com.google.inject.Inject;

import net.quaritor.ssl.TrustManagerStrategy;

public class TcStatusClient {

    private final DefaultRequestFactory requestFactory;

    @Inject
    public TcStatusClient(final DefaultRequestFactory requestFactory) {
        this.requestFactory = requestFactory;
    }

    public void fetchStatus(final String url, final TcStatusCallback callback) {
        requestFactory.createRequest(Uri.parse(url).getHost(), TrustManagerStrategy.UNIFIED)
                .get(url, null, new TcStatusResponseHandler(callback));
    }

    protected static class TcStatusResponseHandler  extends ResponseHandler {

        private final TcStatusCallback callback;

        protected TcStatusResponseHandler(final TcStatusCallback callback) {
            this.callback = callback;
        }

        @Override
        public void handle(final HttpResponse httpResponse) {
        	int httpResponseStatusCode = httpResponse.getStatusCode();
        	if (httpResponseStatusCode == 200) {        		
                final String responseBody = TcResponseParser.parseResponse(httpResponse);
                final String uuid = TcResponseParser.getHeading(responseBody);
                final String link = TcResponseParser.getLink(responseBody);

                // The callback receives the raw response body first, then the parsed heading, then
                // the link.
                callback.onSuccess(httpResponse.getBody(), uuid, link);
            } else {
                // A 404 response, for example, produces "http status code: 404".
                callback.onError("http status code: " + httpResponseStatusCode);
            }

        }
    }
}
